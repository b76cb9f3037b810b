package com.bravano.vvportal.loader;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.ApiResponseParser;
import com.bravano.vvportal.parser.RequestParams;
import com.bravano.vvportal.parser.WorkerResult;
import com.bravano.vvportal.parser.http.HttpClient;

import android.util.Pair;

import java.util.Map;

/**
 * 修改个人资料的一项（0 生日、1 地区、2 性别、3 昵称、4 头像、5 学号、6 姓名）：
 * 服务器答复后保存新的用户，广播 edit_info_success（带结果和修改项），出错时广播 edit_info_fail
 */
public class UserInfoUpdater {

    public static void modifyUserInfo(int field, Object value) {
        BaseApplication.instance.executor.execute(() -> {
            DbConnection db = BookDbManager.getInstance().openDatabase();
            try {
                Pair<String, Map<String, String>> response = HttpClient.post(RequestParams.createUserInfoRequest(AppConfig.getServerUrl(), field, value));
                WorkerResult result = ApiResponseParser.updateUserInfo(db, response.first, response.second);
                Intent intent = new Intent("edit_info_success");
                intent.putExtra("KEY_WORKER_FLAG", 50);
                intent.putExtra("KEY_WORKER_DATA", result);
                intent.putExtra("KEY_WORKER_DATA_2", field);
                BroadcastHelper.send(intent);
            } catch (Exception e) {
                ErrorLogger.log(e);
                BroadcastHelper.send(new Intent("edit_info_fail").putExtra("KEY_WORKER_FLAG", 50));
            } finally {
                BookDbManager.getInstance().closeDatabase();
            }
        });
    }
}
