package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.player.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍、课程共有的部分
 */
public class BookDetail {
    public int id;
    // 收费类型，0 为免费
    public int charge;
    public boolean purchased;
    // 已单独购买的课时分组
    public ArrayList<String> groupIds = new ArrayList<>();
    // 未购买时可试听到的最大课时序号
    public int maxIndex;
    public List<MediaItem> mediaList = new ArrayList<>();

    public boolean isFree() {
        return charge == 0;
    }
}
