package com.bravano.vvportal.image;

// SKELETON
public class ImageLoader2 {
}
