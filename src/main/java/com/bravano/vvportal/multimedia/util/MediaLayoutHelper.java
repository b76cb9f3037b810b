package com.bravano.vvportal.multimedia.util;

// SKELETON
public class MediaLayoutHelper {
}
