package com.bravano.vvportal.model;

// SKELETON
public class ProgressInfo {
}
