package com.bravano.vvportal.microlib.cache.trial;

// SKELETON
public class TrialCache {
}
