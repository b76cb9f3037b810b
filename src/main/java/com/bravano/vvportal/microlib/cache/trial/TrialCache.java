package com.bravano.vvportal.microlib.cache.trial;

import android.util.SparseArray;

import com.bravano.vvportal.model.TrialInfo;

/**
 * 本次运行中取到的图书试用设置
 */
public class TrialCache {
    private static final TrialCache instance = new TrialCache();
    private final SparseArray<TrialInfo> trials = new SparseArray<>();

    public static TrialCache getInstance() {
        return instance;
    }

    public synchronized void putTrial(TrialInfo trial, int productId) {
        trials.put(productId, trial);
    }

    public synchronized TrialInfo getTrial(int productId) {
        return trials.get(productId);
    }
}
