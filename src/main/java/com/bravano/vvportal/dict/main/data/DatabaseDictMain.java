package com.bravano.vvportal.dict.main.data;

// SKELETON
public class DatabaseDictMain {
}
