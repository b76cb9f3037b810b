package com.bravano.vvportal.database.table.kind;

// SKELETON
public class BookKindDao {
}
