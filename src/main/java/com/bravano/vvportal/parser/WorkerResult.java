package com.bravano.vvportal.parser;

import java.io.Serializable;

/**
 * 接口结果：状态码，出错时可带服务器的提示；可随广播传递
 */
public class WorkerResult implements Serializable {
    public int code;
    public String message;

    public WorkerResult(int code) {
        this.code = code;
    }

    public WorkerResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
