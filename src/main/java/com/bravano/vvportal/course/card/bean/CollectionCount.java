package com.bravano.vvportal.course.card.bean;

// SKELETON
public class CollectionCount {
}
