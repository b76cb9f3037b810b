package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

/**
 * 微书库里的一项（频道页上的分组、图书所在的分类）
 */
public class MicroBookItem implements Serializable {
}
