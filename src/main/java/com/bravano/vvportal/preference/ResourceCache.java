package com.bravano.vvportal.preference;

// SKELETON
public class ResourceCache {
}
