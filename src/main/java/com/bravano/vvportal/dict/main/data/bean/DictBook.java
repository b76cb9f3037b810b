package com.bravano.vvportal.dict.main.data.bean;

/**
 * 字典主书的信息
 */
public class DictBook {
}
