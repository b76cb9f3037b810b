package com.bravano.vvportal.bookset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.preference.AppPrefs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QrCodeHandlerTest {

    private final BaseApplication app = BaseApplication.instance;
    private final List<Intent> results = new CopyOnWriteArrayList<>();

    private Intent handle(QrResult qrResult) throws InterruptedException {
        IntentFilter filter = new IntentFilter("qr_worker_success");
        filter.addAction("qr_worker_fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
        QrCodeHandler.handleQr(qrResult, false);
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.get(0);
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void scannedCodeLeadsToItsBookAndKeepsThePromoRegion() throws Exception {
        BookItem book = new BookItem(9001, "b9001", 2001, "c2001", "小王子", "作者", "", 0, "", 0, 0, "", 12, 1, 0, 0, 1L,
                0L, 0L, 0, 0, 1, 0f, 0, new ArrayList<>(), true, "", "", new ArrayList<>(), 0, -1, 0, 0, 0, -1L, 0, -1);
        ContentDao.getInstance().saveBookAndSync(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(), book, false);
        BookDbManager.getInstance().closeDatabase();
        DbConnectionManager.getInstance().closeDatabase();

        Bitmap qr = QrCodeHandler.encodeQrCode("https://qr.example/s?itemid=9001?itemtype=1?c_id=5?c_u_id=8?d_id=6", null);
        QrResult qrResult = QrCodeHandler.parseQrContent(decode(qr), 1, false);
        assertEquals(9001, qrResult.itemId);
        assertEquals(1, qrResult.itemType);
        assertEquals("6", QrCodeHandler.getDefaultPromoRegion().dId);
        assertEquals("6", app.promoDetail.dId);

        Intent result = handle(qrResult);
        assertEquals("qr_worker_success", result.getAction());
        assertEquals(9001, ((BookItem) result.getSerializableExtra("QR_DATA")).id);
    }

    @Test
    public void unknownItemWithoutNetworkFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        QrResult qrResult = QrCodeHandler.parseQrContent("https://qr.example/s?itemid=4242?itemtype=1", 1, false);
        assertEquals("qr_worker_fail", handle(qrResult).getAction());
    }

    // 本机没有的系列，有网络却连不上服务器：扫码以失败结束，不一直等
    @Test
    public void unknownSeriesThatCannotBeFetchedFails() throws Exception {
        app.setCurrentUser(new BookItem2(10001, 2, 0, 0L, 0.0, "g10001", "", "", "", "", "", "", 0, 1, 0L, 0, "", 0, 0L, 0L, "", 0L));
        AppPrefs.prefs.edit().putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:9").commit();
        QrResult qrResult = QrCodeHandler.parseQrContent("https://qr.example/s?itemid=4243?itemtype=2", 1, false);
        assertEquals("qr_worker_fail", handle(qrResult).getAction());
    }
}
