package com.bravano.vvportal.parser;

import com.bravano.vvportal.parser.http.FilePart;

import java.util.HashMap;

/**
 * 一次接口请求：地址、表单参数、上传的文件
 */
public class ApiRequest {

    public String url;
    public HashMap<String, String> params;
    public HashMap<String, FilePart> files;

    public ApiRequest(String url, HashMap<String, String> params, HashMap<String, FilePart> files) {
        this.url = url;
        this.params = params;
        this.files = files;
    }

    public void setHeaders(HashMap<String, String> params) {
        this.params = params;
    }

    public void setFiles(HashMap<String, FilePart> files) {
        this.files = files;
    }
}
