package com.bravano.vvportal.database.helper.connection;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按实体类建的表：一个字段一列（字段名即列名），列表等非基本类型的字段存 JSON；
 * keys 为主键列，插入同键的行时替换
 */
public class EntityTable<T> {
    private static final Gson gson = new Gson();

    private final DbHandle db;
    private final Class<T> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    public EntityTable(DbHandle db, Class<T> type, String... keys) {
        this.db = db;
        this.type = type;
        this.name = type.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append('(');
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                sql.append(fields.isEmpty() ? "" : ",").append('"').append(f.getName()).append("\" ").append(columnType(f.getType()));
                fields.add(f);
            }
        }
        if (keys.length > 0) sql.append(",PRIMARY KEY(").append(String.join(",", keys)).append(')');
        db.execSql(sql.append(')').toString(), new Object[0]);
    }

    private static String columnType(Class<?> c) {
        if (c == int.class || c == long.class || c == short.class || c == boolean.class || c == Integer.class || c == Long.class) {
            return "INTEGER";
        }
        return c == double.class || c == float.class || c == Double.class ? "REAL" : "TEXT";
    }

    public void insert(T entity) {
        JsonObject json = gson.toJsonTree(entity).getAsJsonObject();
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            JsonElement e = json.get(fields.get(i).getName());
            cols.append(i == 0 ? "" : ",").append('"').append(fields.get(i).getName()).append('"');
            marks.append(i == 0 ? "?" : ",?");
            args[i] = e == null || e.isJsonNull() ? null
                    : e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0)
                    : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        db.execSql("INSERT OR REPLACE INTO " + name + "(" + cols + ") VALUES(" + marks + ")", args);
    }

    public void insertAll(List<T> list) {
        if (list == null) return;
        db.beginTransaction();
        try {
            for (T entity : list) insert(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<T> query(String where, Object... args) {
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) strArgs[i] = String.valueOf(args[i]);
        Cursor c = db.rawQuery("SELECT * FROM " + name + (where == null ? "" : " WHERE " + where), strArgs);
        List<T> list = new ArrayList<>();
        while (c.moveToNext()) {
            JsonObject json = new JsonObject();
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                if (c.isNull(i)) continue;
                String col = columnType(f.getType());
                if (f.getType() == boolean.class) json.addProperty(f.getName(), c.getInt(i) != 0);
                else if (col.equals("INTEGER")) json.addProperty(f.getName(), c.getLong(i));
                else if (col.equals("REAL")) json.addProperty(f.getName(), c.getDouble(i));
                else if (f.getType() == String.class) json.addProperty(f.getName(), c.getString(i));
                else json.add(f.getName(), new JsonParser().parse(c.getString(i)));
            }
            list.add(gson.fromJson(json, type));
        }
        db.closeCursor(c);
        return list;
    }

    public T first(String where, Object... args) {
        List<T> list = query(where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public void delete(String where, Object... args) {
        db.execSql("DELETE FROM " + name + (where == null ? "" : " WHERE " + where), args);
    }
}
