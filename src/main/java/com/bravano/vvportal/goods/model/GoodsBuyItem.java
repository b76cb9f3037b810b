package com.bravano.vvportal.goods.model;

// SKELETON
public class GoodsBuyItem {
}
