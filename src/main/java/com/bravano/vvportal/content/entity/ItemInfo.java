package com.bravano.vvportal.content.entity;

// SKELETON
public class ItemInfo {
}
