package com.bravano.vvportal.promo.model;

// SKELETON
public class CashRecord {
}
