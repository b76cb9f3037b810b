package com.bravano.vvportal.promo.manager;

// SKELETON
public class PromoManager {
}
