package com.bravano.vvportal.database.dao.sqlite;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.datasource.bean.AppInfoBean.Attachment;

import java.util.List;

/**
 * 应用信息里的广告附件（每次取到应用信息时整体替换）
 */
public class AttachmentDao {
    private static final AttachmentDao instance = new AttachmentDao();

    public static AttachmentDao getInstance() {
        return instance;
    }

    public void save(DbConnection db, List<Attachment> list) {
        EntityTable<Attachment> table = new EntityTable<>(db, Attachment.class);
        table.delete(null);
        table.insertAll(list);
    }
}
