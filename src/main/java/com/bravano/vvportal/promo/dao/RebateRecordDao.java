package com.bravano.vvportal.promo.dao;

// SKELETON
public class RebateRecordDao {
}
