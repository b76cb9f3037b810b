package com.bravano.vvportal.event;

import android.graphics.Bitmap;

/**
 * 推广操作的结果；生成推广码时带链接、名称和二维码
 */
public class PromoResultEvent {
    public boolean success;
    public String url;
    public String name;
    public Bitmap qrCode;

    public PromoResultEvent(boolean success) {
        this.success = success;
    }

    public PromoResultEvent(boolean success, String url, String name, Bitmap qrCode) {
        this.success = success;
        this.url = url;
        this.name = name;
        this.qrCode = qrCode;
    }
}
