package com.bravano.vvportal.parser.http;

import android.util.Pair;

import com.bravano.vvportal.parser.ApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Single;

/**
 * HTTP 传输：把请求参数作为表单（有文件时为 multipart）POST 到请求地址，
 * 返回应答正文和本次请求的参数；GET 用于第三方开放接口
 */
public class HttpClient {

    public static Pair<String, Map<String, String>> post(ApiRequest request) throws IOException {
        HashMap<String, String> params = request.params != null ? request.params : new HashMap<>();
        if (request.files == null || request.files.isEmpty()) {
            return new Pair<>(send(request.url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params), StandardCharsets.UTF_8), params);
        }
        String boundary = UUID.randomUUID().toString();
        return new Pair<>(send(request.url, "multipart/form-data; boundary=" + boundary, multipartBody(params, request.files, boundary), StandardCharsets.UTF_8), params);
    }

    // 微信开放接口的应答不声明 charset：和 Volley 一样按 HTTP 缺省的 ISO-8859-1 解码，调用方自行转回 UTF-8
    public static String get(String url) throws IOException {
        return send(url, null, null, StandardCharsets.ISO_8859_1);
    }

    private static String send(String url, String contentType, byte[] body, Charset charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), charset);
            }
        } finally {
            conn.disconnect();
        }
    }

    // 上传日志等文件
    public static Single<Pair<String, Map<String, String>>> upload(ApiRequest request) {
        return Single.fromCallable(() -> post(request));
    }

    private static byte[] formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] multipartBody(Map<String, String> params, Map<String, FilePart> files, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
        }
        for (Map.Entry<String, FilePart> e : files.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + e.getValue().fileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(e.getValue().bytes());
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
