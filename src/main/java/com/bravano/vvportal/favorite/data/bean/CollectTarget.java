package com.bravano.vvportal.favorite.data.bean;

// SKELETON
public class CollectTarget {
}
