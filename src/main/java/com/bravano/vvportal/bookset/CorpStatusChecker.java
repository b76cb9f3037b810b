package com.bravano.vvportal.bookset;

// SKELETON
public class CorpStatusChecker {
}
