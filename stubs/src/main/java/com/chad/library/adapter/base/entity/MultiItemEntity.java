package com.chad.library.adapter.base.entity;

/**
 * 代替 BRVAH 2.x（BaseRecyclerViewAdapterHelper，仓库里没有 2.x）：多类型列表项，按 getItemType() 选布局
 */
public interface MultiItemEntity {
    int getItemType();
}
