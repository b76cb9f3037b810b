package com.bravano.vvportal.card.group.bean;

// SKELETON
public class CardGroup {
}
