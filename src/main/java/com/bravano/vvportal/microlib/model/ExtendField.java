package com.bravano.vvportal.microlib.model;

// SKELETON
public class ExtendField {
}
