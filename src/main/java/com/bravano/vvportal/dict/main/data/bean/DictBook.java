package com.bravano.vvportal.dict.main.data.bean;

/**
 * 字典主书的信息（接口应答原样保存）
 */
public class DictBook {
    public int status;
    public long time;
}
