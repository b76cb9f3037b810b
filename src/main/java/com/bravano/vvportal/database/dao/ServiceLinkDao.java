package com.bravano.vvportal.database.dao;

// SKELETON
public class ServiceLinkDao {
}
