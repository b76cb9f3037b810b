/*
 * Reads a scanned QR string into a QrResult, stores any promotion data it carries, and loads the
 * item it points to on a background thread. parseQrContent splits the text on "//" and "?" and has
 * parseParam fill one field for each key=value segment; savePromoRegion and savePromoDistributor
 * then persist valid promotion records. handleQrEntity opens both databases on the executor, asks
 * BookDetailWorker to fetch the item, and hands over to loadQrData, which reads the book when the
 * item type needs it. Results go out as local broadcasts "qr_worker_success" and "qr_worker_fail",
 * each with QR_ENTITY and QR_DATA extras.
 */
package com.bravano.vvportal.bookset;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.database.PromoDatabase;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.broadcast.BroadcastUtils;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.QrResult;
import com.bravano.vvportal.parser.ApiRequests;
import com.bravano.vvportal.promo.model.PromoAction;
import com.bravano.vvportal.promo.model.PromoDetail;

import java.io.Serializable;

public final class QrCodeHandler {

    public static Bitmap encodeQrCode(String content, Bitmap logo) {
        // Converts 250 dp to pixels for the current screen, so at a density of 3.0 the QR bitmap
        // is 750 pixels square.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, DisplayUtils.getDisplayMetrics());
        return QRCodeEncoder.syncEncodeQRCode(content, size, Color.BLACK, logo);
    }

    public static QrResult parseQrContent(String content, int scanSource, boolean needLogin) {
        QrResult qrResult = null;

        String[] protocol = content.split("//");

        if (protocol.length == 2) {
            qrResult = new QrResult(scanSource, needLogin);
            String[] params = protocol[1].split("\\?");
            for (String param : params) {
                parseParam(qrResult, param);
            }
        }

        savePromoRegion(qrResult);
        savePromoDistributor(qrResult);
        return qrResult;
    }

    private static String extractQueryValue(String query) {
        // Returns everything after the first "=", so "a=b=c" gives "b=c". With no "=", indexOf
        // returns -1 and the whole string comes back.
        return query.substring(query.indexOf("=") + 1);
    }

    private static void failIfNotReady() {
        // Sends a failure only when the network is unavailable; otherwise the call does nothing.
        if (!ApiRequests.isNetworkAvailable()) broadcastFailure(null, Integer.MIN_VALUE);
    }

    /**
     * The book is read from the database only for item types where needsItemLoad is true; for
     * other types the success broadcast carries null data. Any exception turns into a failure
     * broadcast with no entity.
     */
    public static void loadQrData(DbConnection dbConnection, DatabaseSession session, QrResult qrResult) {
        try {
            final Serializable data =
                    BookSetUtils.needsItemLoad(qrResult.itemType) ?
                            ContentDao.getInstance().loadBookById(dbConnection, session, qrResult.itemId) :
                            null;
            broadcastSuccess(qrResult, data);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastFailure(null, Integer.MIN_VALUE);
        }
    }

    private static void savePromoDistributor(QrResult qrResult) {
        // A PromoAction is stored only when it is valid, both in the database and as the
        // application's current value. A null result or a null action is skipped.
        if (qrResult != null && qrResult.promoAction != null && qrResult.promoAction.isValid()) {
            PromoDatabase.getInstance(BaseApplication.instance)
                    .promoActionDao()
                    .insert(qrResult.promoAction);
            BaseApplication.instance.promoAction = qrResult.promoAction;
        }
    }

    /**
     * QR_DATA holds an int here but a Serializable in broadcastSuccess, so receivers must read it
     * according to the action.
     */
    public static void broadcastFailure(QrResult qrResult, int command) {
        Intent intent = new Intent("qr_worker_fail");
        intent.putExtra("QR_ENTITY", qrResult);
        intent.putExtra("QR_DATA", command);
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    private static void broadcastSuccess(QrResult qrResult, Serializable data) {
        Intent intent = new Intent("qr_worker_success");
        intent.putExtra("QR_ENTITY", qrResult);
        intent.putExtra("QR_DATA", data);
        BroadcastUtils.sendLocalBroadcast(intent);
    }

    /**
     * Each segment is handled in its own try block. A value that Integer.parseInt rejects is
     * logged and leaves that field unchanged, while the other segments still apply. An empty value
     * gives -1 for numeric keys. The "=" in each prefix stops "itemid=" from matching
     * "itemidentifier=" and "compyid=" from matching "compyidentifier=".
     */
    private static void parseParam(QrResult qrResult, String param) {
        try {
            String value = extractQueryValue(param);
            boolean isEmpty = TextUtils.isEmpty(value);
            if (param.startsWith("itemid=")) {
                qrResult.itemId = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("itemtype=")) {
                // One raw number supplies both the item type and the extra flag, each derived by
                // BookSetUtils.
                int itemType = !isEmpty ? Integer.parseInt(value) : -1;
                qrResult.itemType = BookSetUtils.toItemType(itemType);
                qrResult.extraFlag = BookSetUtils.toExtraFlag(itemType);
            } else if (param.startsWith("itemidentifier=")) {
                qrResult.itemIdentifier = value;
            } else if (param.startsWith("compyid=")) {
                qrResult.companyId = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("compyidentifier=")) {
                qrResult.companyIdentifier = value;
            } else if (param.startsWith("opentype=")) {
                qrResult.openType = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("code=")) {
                qrResult.extraText = value;
            } else if (param.startsWith("lessonid=")) {
                qrResult.extraNumber = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("status=")) {
                qrResult.scanSource = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("messagecode=")) {
                qrResult.errorCode = !isEmpty ? Integer.parseInt(value) : -1;
            } else if (param.startsWith("qr_code=")) {
                qrResult.message = value;
            } else if (param.startsWith("c_id=")) {
                qrResult.promoDetail.cId = value;
            } else if (param.startsWith("c_u_id=")) {
                qrResult.promoDetail.cuId = value;
            } else if (param.startsWith("d_id=")) {
                qrResult.promoDetail.dId = value;
            } else if (param.startsWith("start_time=")) {
                qrResult.promoDetail.startTime = value;
            } else if (param.startsWith("end_time=")) {
                qrResult.promoDetail.endTime = value;
            } else if (param.startsWith("distributor_id=")) {
                qrResult.promoAction.distributorId = value;
            } else if (param.startsWith("promotion_id=")) {
                qrResult.promoAction.promotionId = value;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void handleQr(QrResult qrResult, boolean needLogin) {
        handleQrEntity(qrResult, needLogin, false);
    }

    public static void handleQrEntity(QrResult qrResult, boolean needLogin, boolean needBcAsFailure) {
        // The needLogin argument overwrites the value parseQrContent stored.
        qrResult.needLogin = needLogin;

        // Open types 3 and 4 go on even when fetching the item fails
        final boolean needBcAsFailureFinal = qrResult.openType != 3
                && qrResult.openType != 4;

        BaseApplication.instance.executor.execute(() -> {
            // Both connections are opened on the worker thread and closed in the finally block.
            // That block also runs on the early return after a failed fetch.
            DbConnection dbConnection = BookDbManager.getInstance().openDatabase();
            DatabaseSession session = DbConnectionManager.getInstance().openDatabase();

            try {
                // Item types without detail skip the fetch and go straight to loadQrData.
                boolean needLoad = !BookSetUtils.isWithoutDetail(
                        qrResult.itemType);

                if (needLoad) {
                    boolean success = BookDetailWorker
                            .checkAndFetchItem(dbConnection,
                                    qrResult.itemId,
                                    qrResult.itemType,
                                    qrResult.companyId,
                                    qrResult.companyIdentifier,
                                    qrResult.itemIdentifier,
                                    qrResult,
                                    true);
                    // For open types other than 3 and 4, a failed fetch ends the work here. A
                    // failure is broadcast only when the network is unavailable; otherwise no
                    // broadcast is sent.
                    if (needBcAsFailureFinal && !success) {
                        failIfNotReady();
                        return;
                    }
                }
                loadQrData(dbConnection, session, qrResult);
            } catch (Exception e) {
                broadcastFailure(null, Integer.MIN_VALUE);

            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    public static PromoAction getDefaultPromoDistributor() {
        // Looks up the stored distributor for the configured company. When none exists it returns
        // a new empty PromoAction, so callers always get an object.
        PromoAction p = PromoDatabase.getInstance(BaseApplication.instance)
                .promoActionDao()
                .query(1536815751, AppConfig.companyId);
        if (p == null) {
            p = new PromoAction();
        }
        return p;
    }

    public static boolean isQrUrl(String url) {
        // Matches "qr_code" anywhere in the URL, including the query key that parseParam reads.
        return url.contains("qr_code");
    }

    public static PromoDetail getDefaultPromoRegion() {
        PromoDetail promoDetail = PromoDatabase.getInstance(BaseApplication.instance)
                .promoDetailDao()
                .query(1536815751, AppConfig.companyId);
        if (promoDetail == null) {
            promoDetail = new PromoDetail();
        }
        return promoDetail;
    }

    private static void savePromoRegion(QrResult qrResult) {
        // Applies the same validity rule as savePromoDistributor, but to the PromoDetail record.
        if (qrResult != null && qrResult.promoDetail != null && qrResult.promoDetail.isValid()) {
            PromoDatabase.getInstance(BaseApplication.instance)
                    .promoDetailDao()
                    .insert(qrResult.promoDetail);
            BaseApplication.instance.promoDetail = qrResult.promoDetail;
        }
    }
}
