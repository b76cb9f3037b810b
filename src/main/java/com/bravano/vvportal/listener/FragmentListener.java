package com.bravano.vvportal.listener;

/**
 * 二级页面的返回：由宿主关闭该页
 */
public interface FragmentListener {
    void onReturn();
}
