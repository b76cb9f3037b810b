package com.bravano.vvportal.event;

// SKELETON
public class PromoResultEvent {
}
