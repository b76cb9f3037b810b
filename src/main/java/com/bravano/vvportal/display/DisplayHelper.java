package com.bravano.vvportal.display;

// SKELETON
public class DisplayHelper {
}
