package com.bravano.vvportal.microlib.cache.store;

// SKELETON
public class MicroLibCache {
}
