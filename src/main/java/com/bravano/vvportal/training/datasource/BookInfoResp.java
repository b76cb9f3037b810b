package com.bravano.vvportal.training.datasource;

/**
 * 培训里图书信息接口的应答（按 JSON 原样解析）
 */
public class BookInfoResp {
}
