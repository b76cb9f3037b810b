package com.bravano.vvportal.database.table.dao;

// SKELETON
public class BookIntroDao {
}
