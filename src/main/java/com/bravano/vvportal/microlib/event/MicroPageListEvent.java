package com.bravano.vvportal.microlib.event;

// SKELETON
public class MicroPageListEvent {
}
