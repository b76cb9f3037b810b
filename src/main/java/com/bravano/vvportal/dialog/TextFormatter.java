package com.bravano.vvportal.dialog;

// SKELETON
public class TextFormatter {
}
