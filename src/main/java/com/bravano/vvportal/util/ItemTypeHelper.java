package com.bravano.vvportal.util;

// SKELETON
public class ItemTypeHelper {
}
