package com.bravano.vvportal.database.entity;

import java.io.Serializable;

/**
 * 图书的自定义类别
 */
public class BookKind implements Serializable {
    public int kind;
    public int bookId;

    public BookKind(int kind, int bookId) {
        this.kind = kind;
        this.bookId = bookId;
    }
}
