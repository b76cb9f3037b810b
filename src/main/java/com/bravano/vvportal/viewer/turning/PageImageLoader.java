/*
 * Fills a page fragment's image views and renders cropped page regions, with both jobs running as
 * AsyncTasks on the application executor. loadThumbnails decodes the prebuilt encrypted page image
 * for currentIndex, plus the following page in a landscape two-page spread, into frontImage and
 * backImage. A page that fails to decode is replaced by a shared blank bitmap, and needsRefresh is
 * set. renderPages draws a crop through PageRenderer, splitting it across both pages of a spread
 * when it crosses the middle, and passes the result to an OnPageImageListener. Each entry point
 * cancels its previous task, and onDestroyView cancels both tasks and recycles the views' bitmaps.
 */
package com.bravano.vvportal.viewer.turning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syvevik.awBs2e4.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.display.DisplayUtils;
import com.bravano.vvportal.dialog.BitmapRecycler;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.viewer.render.PageRenderer;
import com.bravano.vvportal.viewer.book.data.MenuData;

import java.io.File;

public class PageImageLoader extends BasePageFragment {

    public interface OnPageImageListener {
        /**
         * left and top come from the crop request, and may be shifted when the left page is
         * missing. width and height are the full page size, while the bitmap covers only the crop.
         */
        void onPageImageLoaded(int left, int top, int width, int height, Bitmap bitmap);
    }

    protected MenuData pageParams;
    protected ImageView frontImage, backImage;

    protected PageRenderTask renderTask;
    protected ThumbnailLoadTask thumbTask;

    protected int currentIndex = -1;
    /**
     * Set by the thumbnail task when any page it showed fell back to the blank image.
     */
    protected boolean needsRefresh;

    protected RelativeLayout pageContainer;

    private OnPageImageListener listener;

    class PageRenderTask extends AsyncTask<int[], Void, Bitmap> {

        /**
         * These are written in renderSpread on the background thread and read in onPostExecute to
         * place the result.
         */
        private int pageIndex, pageWidth, pageHeight, left, top;
        private int cropX, cropY, cropWidth, cropHeight;

        private Bitmap renderPage(int bookId, String md5, String password, int pageIndex, int pageWidth, int pageHeight, int cropX, int cropY, int cropWidth, int cropHeight) {
            if (isCancelled()) return null;

            // Both connections are opened for each page render and closed in finally. A throwing
            // render therefore returns null without leaving them open.
            DbConnection bookDbCon = BookDbManager.getInstance().openDatabase();
            DatabaseSession dbSession = DbConnectionManager.getInstance().openDatabase();

            try {
                File pageFile = BookFileHelper.getPageFile(bookId, pageIndex, password);
                String pagePath = pageFile.getAbsolutePath();
                boolean hasUserData = ImageFileUtils.fileExists(BookFileHelper.getUserDataPath(bookId, md5));
                return new PageRenderer().render(bookDbCon, dbSession, bookId, pageIndex, pagePath, hasUserData, pageWidth, pageHeight, cropX, cropY, cropWidth, cropHeight, md5);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookDbManager.getInstance().closeDatabase();
                DbConnectionManager.getInstance().closeDatabase();
            }

            return null;
        }

        private Bitmap renderSpread(int[] params) {
            // Layout is the page index followed by the eight values passed to renderPages.
            if (params == null || params.length != 9) return null;

            pageIndex = params[0];
            pageWidth = params[1];
            pageHeight = params[2];
            left = params[3];
            top = params[4];
            cropX = params[5];
            cropY = params[6];
            cropWidth = params[7];
            cropHeight = params[8];

            int renderIndex = pageIndex;
            int renderWidth = pageWidth;

            // In a landscape spread the view holds pageIndex and pageIndex + 1 side by side, so
            // crop x values beyond the half width fall on the right page.
            if (DisplayUtils.isLandscape() && !pageParams.singlePageMode) {
                int p0 = pageIndex;
                int p1 = p0 + 1;

                // each page of the spread gets half of the width
                renderWidth = pageWidth / 2;

                boolean lMissing = isPageMissing(p0);
                boolean rMissing = isPageMissing(p1);

                if (cropX + cropWidth > renderWidth) {
                    // The crop crosses the middle. Example: renderWidth 500, cropX 400 and
                    // cropWidth 300 cover 100 pixels of the left page and 200 of the right page.
                    if (cropX < renderWidth && cropX + cropWidth > renderWidth) {
                        if (lMissing && !rMissing) {
                            // Left page missing: drops the left part. In the example cropWidth
                            // becomes 200 and left shifts by 100, and the right page is rendered
                            // from x 0.
                            cropWidth -= renderWidth - cropX;
                            left += renderWidth - cropX;
                            cropX = 0;
                            renderIndex = p1;
                        } else if (!lMissing && rMissing) {
                            // Right page missing: keeps only the left part, which is 100 pixels
                            // wide in the example.
                            cropWidth = renderWidth - cropX;
                        } else if (!lMissing && !rMissing) {
                            Bitmap leftPageBitmap = renderPage(pageParams.bookId, pageParams.md5, pageParams.password, p0, renderWidth, pageHeight, cropX, cropY, renderWidth - cropX, cropHeight);
                            // The right part starts at x 0 of the right page, with the remaining
                            // width: 300 - 100 = 200 in the example.
                            Bitmap rightPageBitmap = renderPage(pageParams.bookId, pageParams.md5, pageParams.password, p1, renderWidth, pageHeight, 0, cropY, cropWidth - (renderWidth - cropX), cropHeight);
                            Bitmap resultSpread = null;
                            if (leftPageBitmap != null && rightPageBitmap != null) {
                                // ARGB_4444 uses two bytes per pixel, half of what ARGB_8888
                                // needs.
                                resultSpread = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(resultSpread);

                                Rect src = new Rect(0, 0, leftPageBitmap.getWidth(), leftPageBitmap.getHeight());
                                // src and dest are the same rectangle, so the left part is drawn
                                // at the origin without scaling.
                                canvas.drawBitmap(leftPageBitmap, src, src, null);

                                BitmapRecycler.recycleBitmap(leftPageBitmap);

                                src = new Rect(0, 0, rightPageBitmap.getWidth(), rightPageBitmap.getHeight());
                                // The right part is placed directly after the left part, at x 100
                                // in the example.
                                Rect dest = new Rect(renderWidth - cropX, 0, renderWidth - cropX + rightPageBitmap.getWidth(), rightPageBitmap.getHeight());

                                canvas.drawBitmap(rightPageBitmap, src, dest, null);

                                BitmapRecycler.recycleBitmap(rightPageBitmap);
                            }

                            // Stays null if either half failed to render.
                            return resultSpread;
                        } else {
                            return null;
                        }
                    } else if (cropX >= renderWidth) {
                        if (!rMissing) {
                            // The crop lies wholly on the right page, so x is shifted into that
                            // page's coordinates: cropX 600 becomes 100.
                            cropX -= renderWidth;
                            renderIndex = p1;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {

                    // The crop lies wholly on the left page.
                    if (lMissing) return null;
                }
            } else {
                if (isPageMissing(pageIndex)) return null;
            }

            return renderPage(pageParams.bookId, pageParams.md5, pageParams.password, renderIndex, renderWidth, pageHeight, cropX, cropY, cropWidth, cropHeight);
        }

        private boolean isPageMissing(int pageIndex) {
            // Indices are 1-based. A page counts as missing outside 1..pageCount, or when it is
            // the last page and lastPageHidden is set.
            boolean isMissing = pageIndex < 1 || pageIndex > pageParams.pageCount || (pageParams.lastPageHidden && pageIndex == pageParams.pageCount);

            File pageFile = null;

            try {
                pageFile = BookFileHelper.getPageFile(pageParams.bookId, pageIndex, pageParams.password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or unresolvable page file counts as missing, whatever the range check
            // said.
            if (pageFile == null || !pageFile.exists()) return true;

            return isMissing;
        }

        @Override
        protected Bitmap doInBackground(int[]... params) {
            int[] aParams = params[0];

            if (isCancelled()) return null;

            return renderSpread(aParams);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Cleared before the cancellation check, so a finished task is never left referenced.
            renderTask = null;

            if (isCancelled()) return;

            if (bitmap != null && listener != null) {
                listener.onPageImageLoaded(left, top, pageWidth, pageHeight, bitmap);
            }
        }
    }

    class ThumbnailLoadTask extends AsyncTask<Integer, Void, Bitmap[]> {

        /**
         * These let loadPageBitmap tell whether a failed decode belongs to the left page or the
         * right page.
         */
        private int currentPage = -1, nextPage = -1;

        private boolean lMissing = false, rMissing = false;

        private Bitmap loadPageBitmap(int pageIndex, int width, int height) {
            if (isCancelled()) return null;

            String path = String.format(pageParams.pageImagePathFormat, pageIndex);
            // placeholder character codes of the page image password
            String passWord = DemoTool.socialEIrelia(new int[]{0});

            // Decoding is sampled to roughly the requested view size.
            Bitmap bitmap = ImageFileUtils.decodeEncryptedSampledFile(path, passWord, width, height);
            if (bitmap == null) {

                if (pageIndex == currentPage) {
                    lMissing = true;
                } else if (pageIndex == nextPage) {
                    rMissing = true;
                }

                // The blank fallback is cached in the application image cache under one fixed key,
                // so every missing page reuses a single bitmap.
                bitmap = BaseApplication.instance.imageCache.get("default_page_image_key");
                if (bitmap == null) {
                    bitmap = ImageFileUtils.getBlankPageBitmap();
                    if (bitmap != null) {
                        BaseApplication.instance.imageCache.put("default_page_image_key", bitmap);
                    }
                }
            }

            return bitmap;
        }

        private void showBitmap(ImageView imageView, Bitmap bitmap, boolean missing) {
            if (imageView == null) return;

            if (bitmap != null) {
                ImageView.ScaleType scaleType;

                // A blank fallback is centred on white rather than stretched. A real page image
                // fills the view with FIT_XY.
                if (missing) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.white));
                    scaleType = ImageView.ScaleType.CENTER;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }

                imageView.setScaleType(scaleType);
                imageView.setImageBitmap(bitmap);
            } else {
                // A null bitmap means the index was out of range, so the view is cleared and
                // painted with the blank page color.
                BitmapRecycler.recycleImageView(imageView);

                imageView.setBackgroundColor(getResources().getColor(R.color.viewer_blank_page_color));
            }
        }

        private Bitmap[] loadSpread(int leftIndex) {
            boolean isLandscape = DisplayUtils.isLandscape();

            Bitmap leftBitmap = null, rightBitmap = null;

            if (isLandscape && !pageParams.singlePageMode) {
                currentPage = leftIndex;
                nextPage = leftIndex + 1;

                lMissing = rMissing = false;

                // Each page of the spread is decoded at half the view width.
                int pageWidth = (int) pageParams.viewWidth / 2;
                // Only indices from 1 to pageCount are loaded. Example: with pageCount 10 and
                // leftIndex 10, the right index is 11, so rightBitmap stays null.
                if (leftIndex > 0 && leftIndex < pageParams.pageCount + 1) {
                    leftBitmap = loadPageBitmap(leftIndex, pageWidth, (int) pageParams.viewHeight);
                }
                if (nextPage > 0 && nextPage < pageParams.pageCount + 1) {
                    rightBitmap = loadPageBitmap(nextPage, pageWidth, (int) pageParams.viewHeight);
                }

                if (lMissing || rMissing) {
                    needsRefresh = true;
                } else {
                    needsRefresh = false;
                }
            } else {
                currentPage = leftIndex;

                lMissing = false;
                if (currentPage > 0 && currentPage < pageParams.pageCount + 1) {
                    leftBitmap = loadPageBitmap(currentPage, (int) pageParams.viewWidth, (int) pageParams.viewHeight);
                }

                if (lMissing) {
                    needsRefresh = true;
                } else {
                    needsRefresh = false;
                }
            }

            // The second element is always null in single-page mode.
            return new Bitmap[]{leftBitmap, rightBitmap};
        }

        @Override
        protected void onCancelled(Bitmap[] bitmaps) {
            super.onCancelled(bitmaps);
        }

        @Override
        protected Bitmap[] doInBackground(Integer... params) {
            int leftIndex = params[0];

            if (isCancelled()) return null;

            return loadSpread(leftIndex);
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);

            thumbTask = null;

            if (isCancelled()) return;

            if (bitmaps != null) {
                if (DisplayUtils.isLandscape() && !pageParams.singlePageMode) {
                    // Guards against a result of the wrong shape before indexing both entries.
                    if (bitmaps.length != 2) return;

                    showBitmap(frontImage, bitmaps[0], lMissing);
                    showBitmap(backImage, bitmaps[1], rMissing);
                } else {
                    showBitmap(frontImage, bitmaps[0], lMissing);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public PageImageLoader() {
    }

    public void cancelRender() {
        // Only unfinished tasks are cancelled. AsyncTask then skips onPostExecute, so the listener
        // is not called with a stale render.
        if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.FINISHED) {
            renderTask.cancel(true);
            renderTask = null;
        }
    }

    public void cancelLoading() {
        if (thumbTask != null && thumbTask.getStatus() != AsyncTask.Status.FINISHED) {
            thumbTask.cancel(true);
            thumbTask = null;
        }

        cancelRender();

        BitmapRecycler.recycleImageView(frontImage);

        if (backImage != null) {
            BitmapRecycler.recycleImageView(backImage);
        }
    }

    public void loadThumbnails() {
        if (thumbTask != null) {
            // The previous task is cancelled whatever its status, and the new one loads whatever
            // currentIndex holds at call time.
            thumbTask.cancel(true);
            thumbTask = null;
        }

        thumbTask = new ThumbnailLoadTask();
        thumbTask.executeOnExecutor(BaseApplication.instance.executor, currentIndex);
    }

    public void renderPages(OnPageImageListener listener, int[] cropParams) {

        // The old render is cancelled even if this call returns early on empty crop parameters.
        cancelRender();

        if (cropParams == null || cropParams.length == 0) return;

        // Prepends currentIndex, so cropParams must hold the eight values that renderSpread reads:
        // width, height, left, top, cropX, cropY, cropWidth and cropHeight. Any other count makes
        // the task return null.
        int[] params = new int[cropParams.length + 1];
        params[0] = currentIndex;
        for (int i = 0; i < cropParams.length; i++) {
            params[i + 1] = cropParams[i];
        }

        this.listener = listener;

        renderTask = new PageRenderTask();
        renderTask.executeOnExecutor(BaseApplication.instance.executor, params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Tasks are stopped and the bitmaps recycled before the views are torn down, so no task
        // writes into a destroyed view.
        cancelLoading();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
