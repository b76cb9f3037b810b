package cn.syvevik.awBs2e4.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.event.WxShareFailEvent;
import com.bravano.vvportal.event.WxShareSuccessEvent;
import com.bravano.vvportal.AppActivity;
import com.bravano.vvportal.loader.ThirdPartyLogin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String appId;
    private String appSecret;

    private void closeActivity() {
        // 杀掉此Activity
        finish();
        BaseApplication.instance.loginState = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        appId = BaseApplication.instance.wxAppId();
        appSecret = BaseApplication.instance.wxAppSecret();
        api = WXAPIFactory.createWXAPI(this, appId);
        try {
            if (!api.handleIntent(getIntent(), this))
                closeActivity();
        } catch (Exception e) {
            e.printStackTrace();
            ThirdPartyLogin.postLogout();
            ThirdPartyLogin.postLoginStatus();
            closeActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        closeActivity();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new WxShareSuccessEvent());
            } else {
                EventBus.getDefault().post(new WxShareFailEvent());
            }
        } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                int apiLevel = BaseApplication.instance.loginState;
                BaseApplication.instance.executor.execute(() ->
                        ThirdPartyLogin.requestWxAccessToken((SendAuth.Resp) resp, appId, appSecret, apiLevel));
            } else {
                ThirdPartyLogin.postLogout();
                ThirdPartyLogin.postLoginStatus();
            }
        }
        closeActivity();
        BaseApplication.instance.loginHandled = true;
    }
}
