package com.bravano.vvportal.helper;

// SKELETON
public class BookStateUpdater {
}
