package com.bravano.vvportal.database.entity;

// SKELETON
public class AdPositionEntity {
}
