package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.model.BookItem2;

import java.util.List;

/**
 * 书籍库里的用户数据：保存的用户（登录用户与游客）、各类数据的同步时间、应用配置与客服联系方式
 */
public class UserDataDao {
    private static final UserDataDao instance = new UserDataDao();

    public static UserDataDao getInstance() {
        return instance;
    }

    /**
     * 某类数据（kind）上次同步的时间；课程的按 courseId、bookId 分开记
     */
    static class SyncTime {
        int kind;
        int courseId;
        int bookId;
        long time;

        SyncTime(int kind, int courseId, int bookId) {
            this.kind = kind;
            this.courseId = courseId;
            this.bookId = bookId;
            this.time = System.currentTimeMillis();
        }
    }

    static class Setting {
        String name;
        String value;

        Setting(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private EntityTable<BookItem2> members(DbConnection db) {
        return new EntityTable<>(db, BookItem2.class, "id");
    }

    private void save(DbConnection db, String name, String value) {
        new EntityTable<>(db, Setting.class, "name").insert(new Setting(name, value));
    }

    private void saveSyncTime(DbConnection db, SyncTime syncTime) {
        new EntityTable<>(db, SyncTime.class, "kind", "courseId", "bookId").insert(syncTime);
    }

    public void updateSyncTime(DbConnection db, int kind) {
        saveSyncTime(db, new SyncTime(kind, 0, 0));
    }

    // 课程（kind -2）的数据按课程与图书分开记
    public void updateCourseSyncTime(DbConnection db, int courseId, int bookId) {
        saveSyncTime(db, new SyncTime(-2, courseId, bookId));
    }

    // 应用配置：应用类型、机构、应用标识、币名、资源与分享地址
    public void saveRecord(DbConnection db, int appType, String companyIdentifier, int companyId, String appIdentifier, String coinName, String speedUrl, String shareUrl) {
        save(db, "app_type", String.valueOf(appType));
        save(db, "company_id", String.valueOf(companyId));
        save(db, "company_identifier", companyIdentifier);
        save(db, "app_identifier", appIdentifier);
        save(db, "coin_name", coinName);
        save(db, "speed_url", speedUrl);
        save(db, "share_url", shareUrl);
    }

    public void saveName(DbConnection db, String name) {
        save(db, "contact_name", name);
    }

    public void savePhone(DbConnection db, String phone) {
        save(db, "contact_phone", phone);
    }

    public void saveEmail(DbConnection db, String email) {
        save(db, "contact_email", email);
    }

    public void saveUser(DbConnection db, BookItem2 user) {
        members(db).insert(user);
    }

    /**
     * 保存的用户：[0] 最近登录的用户，[1] 游客（type 2）
     */
    public BookItem2[] findMembers(DbConnection db) {
        List<BookItem2> users = members(db).query("type <> 2 ORDER BY loginTime DESC");
        return new BookItem2[]{users.isEmpty() ? null : users.get(0), members(db).first("type = 2")};
    }

    // 登录用户的个数
    public int countLoggedInUsers(DbConnection db) {
        return members(db).query("type <> 2").size();
    }

    // 会话失效：清掉登录用户，只留游客
    public void clearLoggedInUsers(DbConnection db) {
        members(db).delete("type <> 2");
    }
}
