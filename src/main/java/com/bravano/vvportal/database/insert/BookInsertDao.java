package com.bravano.vvportal.database.insert;

// SKELETON
public class BookInsertDao {
}
