package com.bravano.vvportal.microlib.bean;

// SKELETON
public class MicroPage {
}
