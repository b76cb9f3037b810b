package com.bravano.vvportal.viewer.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.SafetyFile.S_FileInfo;
import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;

/**
 * 页面渲染：页面文件是加密的图片（密钥为书的 md5），解密后缩放到页面大小，裁出要显示的部分
 */
public class PageRenderer {

    public Bitmap render(DbConnection db, DatabaseSession session, int bookId, int page, String pagePath, boolean hasUserData,
                         int pageWidth, int pageHeight, int cropX, int cropY, int cropWidth, int cropHeight, String md5) {
        S_FileInfo info = StsFSCNativeClass.SimpleDeCrypt(pagePath, md5, 100, 0, true, true);
        Bitmap source = BitmapFactory.decodeByteArray(info.fileInfo, 0, (int) info.fileLen);
        if (source == null || cropWidth <= 0 || cropHeight <= 0) return null;

        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setScale(pageWidth / (float) source.getWidth(), pageHeight / (float) source.getHeight());
        matrix.postTranslate(-cropX, -cropY);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return result;
    }
}
