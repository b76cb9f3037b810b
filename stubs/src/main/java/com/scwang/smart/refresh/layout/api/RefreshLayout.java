package com.scwang.smart.refresh.layout.api;

/**
 * 代替 SmartRefreshLayout 2.x（仓库里的包仍引用旧 support 库）：下拉刷新容器的接口
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
