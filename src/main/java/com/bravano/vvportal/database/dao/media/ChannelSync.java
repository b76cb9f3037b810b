package com.bravano.vvportal.database.dao.media;

// SKELETON
public class ChannelSync {
}
