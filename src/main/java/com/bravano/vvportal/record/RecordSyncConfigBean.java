package com.bravano.vvportal.record;

// SKELETON
public class RecordSyncConfigBean {
}
