package com.bravano.vvportal.vip;

// SKELETON
public class VipCard {
}
