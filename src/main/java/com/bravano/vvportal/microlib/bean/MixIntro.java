package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

/**
 * 微书库条目某部分的显示方式
 */
public class MixIntro implements Serializable {
    public int type;
    public int style;
    public int section;

    public MixIntro(int type, int style, int section) {
        this.type = type;
        this.style = style;
        this.section = section;
    }
}
