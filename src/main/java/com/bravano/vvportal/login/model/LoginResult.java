package com.bravano.vvportal.login.model;

// SKELETON
public class LoginResult {
}
