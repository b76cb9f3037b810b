package com.bravano.vvportal.microlib.data.dao;

// SKELETON
public class MicroLibChannelDao {
}
