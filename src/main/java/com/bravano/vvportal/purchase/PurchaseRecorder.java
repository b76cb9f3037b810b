package com.bravano.vvportal.purchase;

// SKELETON
public class PurchaseRecorder {
}
