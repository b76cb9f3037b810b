package com.bravano.vvportal.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bravano.vvportal.bookset.QrCodeHandler;
import com.bravano.vvportal.image.PictureImageEngine;
import com.bravano.vvportal.model.QrResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 代替扫码页的摄像头（设备，这里没有）：打开时让用户选一张图片（PictureSelector，与换头像相同），用 zxing core 读出图片里的二维码，
 * 连同扫码来源交给 QrCodeHandler；结果以 qr_worker_success / qr_worker_fail 广播给书城页，读不出二维码时也以 qr_worker_fail 告知
 */
public class QrScanActivity extends Activity {
    // 扫码来源：扫码页
    public static final int SCAN_SOURCE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(new PictureImageEngine())
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(false)
                    .enableCrop(false)
                    .previewImage(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> photos = PictureSelector.obtainMultipleResult(data);
            String text = photos.isEmpty() ? null : decode(photos.get(0).getPath());
            QrResult qrResult = text == null ? null : QrCodeHandler.parseQrContent(text, SCAN_SOURCE, false);
            if (qrResult != null) {
                QrCodeHandler.handleQr(qrResult, false);
            } else {
                QrCodeHandler.broadcastFailure(null, Integer.MIN_VALUE);
            }
        }
        finish();
    }

    // 图片里的二维码文字，没有时为 null
    private String decode(String path) {
        try (InputStream in = PictureMimeType.isContent(path) ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
