package com.bravano.vvportal.server;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.syvevik.awBs2e4.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * 替代品：代替手机上的微信 App（这里没有）。应用发来授权请求（启动微信的 Intent）时，
 * 该微信用户同意（在替代的微信开放平台 ContentServer.wxAuthorize 取授权码）或拒绝，
 * 按微信的协议（SDK 的 MMessageActV2）把授权结果交给应用的 WXEntryActivity。
 */
public class WeChatApp {

    /**
     * 有待答的授权请求时作答：nickname 为 null 时拒绝。返回是否有请求
     */
    public static boolean answer(ContentServer server, String nickname) throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = Shadows.shadowOf(app).peekNextStartedActivity();
        if (request == null || request.getComponent() == null || !"com.tencent.mm".equals(request.getComponent().getPackageName())) {
            return false;
        }
        Shadows.shadowOf(app).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = new SendAuth.Req(request.getExtras()).state;
        if (nickname == null) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        } else {
            resp.code = server.wxAuthorize(nickname, "Zhejiang", 2);
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).create();
        return true;
    }
}
