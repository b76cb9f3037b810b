package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

/**
 * 微书库频道上的组件（标签）
 */
public class MicroSeriesItem implements Serializable {
}
