/*
 * Static predicates that compare either a passed code or the shared
 * BaseApplication.instance.appConfig.mode against fixed values; the mode checks read that global
 * config on every call, so it must be set before any of them runs.
 */
package com.bravano.vvportal.bookset;

import com.bravano.vvportal.BaseApplication;

/**
 * App 模式检查
 */
public class AppModeChecker {

    public static boolean isCodeThree(int code) {
        return code == 3;
    }

    public static boolean isCodeFive(int code) {
        return code == 5;
    }

    public static boolean isModeMin() {
        return BaseApplication.instance.appConfig.mode == Integer.MIN_VALUE;
    }

    public static boolean isModeFive() {
        return BaseApplication.instance.appConfig.mode == 5;
    }

    public static boolean isModeNine() {
        return BaseApplication.instance.appConfig.mode == 9;
    }

    public static boolean isModeFour() {
        return BaseApplication.instance.appConfig.mode == 4;
    }

    public static boolean isModeTwo() {
        return BaseApplication.instance.appConfig.mode == 2;
    }

    public static boolean isModeOne() {
        return BaseApplication.instance.appConfig.mode == 1;
    }

    public static boolean isModeOneOrFour() {
        // Reading mode once into a local means both comparisons test the same value.
        int mode = BaseApplication.instance.appConfig.mode;
        return mode == 1 || mode == 4;
    }

    public static boolean isModeThreeOrFive() {
        int mode = BaseApplication.instance.appConfig.mode;
        return mode == 3 || mode == 5;
    }

    public static boolean isRestricted() {
        // Short-circuit: isReady is only called when the mode is 5; any other mode returns false
        // straight away.
        return isModeFive() && !BaseApplication.instance.appConfig.isReady();
    }

    public static boolean isSecretCode(int code) {
        return code == 1536815751;
    }

    // 其他应用的页面只按页面 id 请求，本应用的页面带上应用 id
    public static boolean useSinglePageId(int requestType) {
        // True for every request type except the single value isSecretCode matches, e.g. 3 gives
        // true.
        return !isSecretCode(requestType);
    }
}
