package com.bravano.vvportal.database.dao.sqlite;

// SKELETON
public class AppListDao {
}
