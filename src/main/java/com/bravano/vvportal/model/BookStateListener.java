package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 商品的售卖项（期限、价格）及当前用户是否已购
 */
public class BookStateListener implements Serializable {
    public int id;
    // 1 已购
    public int isBought;
}
