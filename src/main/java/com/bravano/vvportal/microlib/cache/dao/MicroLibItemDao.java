package com.bravano.vvportal.microlib.cache.dao;

// SKELETON
public class MicroLibItemDao {
}
