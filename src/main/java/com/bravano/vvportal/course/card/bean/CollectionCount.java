package com.bravano.vvportal.course.card.bean;

/**
 * 课程收藏（卡片、题目、错题）的数量与查看地址
 */
public class CollectionCount {
    public int line;
    public int ver;
    public int card;
    public int test;
    public int wrongTest;
    public String urlC;
    public String urlW;

    public CollectionCount(int line, int ver, int card, int test, int wrongTest, String urlC, String urlW) {
        this.line = line;
        this.ver = ver;
        this.card = card;
        this.test = test;
        this.wrongTest = wrongTest;
        this.urlC = urlC;
        this.urlW = urlW;
    }
}
