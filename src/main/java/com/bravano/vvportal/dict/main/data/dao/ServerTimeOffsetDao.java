package com.bravano.vvportal.dict.main.data.dao;

// SKELETON
public class ServerTimeOffsetDao {
}
