package com.bravano.vvportal.logs;

// SKELETON
public class LogHelper {
}
