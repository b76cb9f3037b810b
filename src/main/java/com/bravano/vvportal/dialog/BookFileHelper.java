package com.bravano.vvportal.dialog;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

/**
 * 应用保存的文件
 */
public class BookFileHelper {

    // 用户选好、待上传的头像
    public static File getLogoFile() {
        return new File(BaseApplication.instance.getFilesDir(), "logo.png");
    }
}
