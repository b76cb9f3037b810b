package com.bravano.vvportal.microlib.cache.manager;

// SKELETON
public class MicroLibCacheManager {
}
