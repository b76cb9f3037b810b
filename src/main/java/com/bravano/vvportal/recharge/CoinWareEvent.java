package com.bravano.vvportal.recharge;

// SKELETON
public class CoinWareEvent {
}
