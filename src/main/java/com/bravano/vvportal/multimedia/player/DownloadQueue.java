package com.bravano.vvportal.multimedia.player;

// SKELETON
public class DownloadQueue {
}
