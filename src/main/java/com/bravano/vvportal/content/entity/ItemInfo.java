package com.bravano.vvportal.content.entity;

import java.io.Serializable;

/**
 * 发起详情请求的条目，随结果原样带回
 */
public class ItemInfo implements Serializable {
}
