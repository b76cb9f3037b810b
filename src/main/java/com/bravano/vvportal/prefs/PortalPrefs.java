package com.bravano.vvportal.prefs;

// SKELETON
public class PortalPrefs {
}
