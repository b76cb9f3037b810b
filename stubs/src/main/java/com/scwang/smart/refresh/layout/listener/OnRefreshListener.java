package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 代替 SmartRefreshLayout 2.x 的下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
