package com.bravano.vvportal.parser.http;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 上传的一个文件
 */
public class FilePart {

    public final String name;
    private final byte[] data;
    private final File file;

    public FilePart(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.file = null;
    }

    public FilePart(String name, File file) {
        this.name = name;
        this.data = null;
        this.file = file;
    }

    public String fileName() {
        return file != null ? file.getName() : name;
    }

    public byte[] bytes() throws IOException {
        return file != null ? Files.readAllBytes(file.toPath()) : data;
    }
}
