package com.bravano.vvportal.multimedia.util;

import com.bravano.vvportal.multimedia.player.MediaLayoutInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 课时表的排列
 */
public class MediaLayoutHelper {

    // 按在表中的位置排好
    public static void arrange(ArrayList<MediaLayoutInfo> layouts) {
        Collections.sort(layouts, (a, b) -> Integer.compare(a.position, b.position));
    }
}
