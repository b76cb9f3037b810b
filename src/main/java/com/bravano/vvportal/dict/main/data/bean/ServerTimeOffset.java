package com.bravano.vvportal.dict.main.data.bean;

// SKELETON
public class ServerTimeOffset {
}
