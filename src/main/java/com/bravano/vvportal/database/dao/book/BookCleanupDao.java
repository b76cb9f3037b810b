package com.bravano.vvportal.database.dao.book;

// SKELETON
public class BookCleanupDao {
}
