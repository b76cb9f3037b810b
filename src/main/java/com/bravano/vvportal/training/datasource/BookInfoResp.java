package com.bravano.vvportal.training.datasource;

// SKELETON
public class BookInfoResp {
}
