package com.bravano.vvportal.dialog;

// SKELETON
public class BookFileHelper {
}
