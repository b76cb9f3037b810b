package com.bravano.vvportal.database.util;

import android.text.TextUtils;

/**
 * 拼查询条件
 */
public class QueryBuilderHelper {

    /**
     * column IN (...)，ids 为逗号分隔的 id（来自服务器），只取整数
     */
    public static StringBuilder inBuilder(String ids, String column) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        String separator = "";
        for (String id : ids.split(",")) {
            id = id.trim();
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                sb.append(separator).append(id);
                separator = ",";
            }
        }
        return sb.append(")");
    }
}
