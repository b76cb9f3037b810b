package com.bravano.vvportal.datasource.bean;

// SKELETON
public class SyncState {
}
