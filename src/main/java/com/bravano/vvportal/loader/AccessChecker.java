package com.bravano.vvportal.loader;

import com.bravano.vvportal.model.DownloadRequest;

/**
 * 能否下载：免费或已购的才行
 */
public class AccessChecker {

    public static boolean isAccessible(DownloadRequest request) {
        return !request.book.isLocked();
    }
}
