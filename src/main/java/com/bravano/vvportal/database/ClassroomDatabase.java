package com.bravano.vvportal.database;

// SKELETON
public class ClassroomDatabase {
}
