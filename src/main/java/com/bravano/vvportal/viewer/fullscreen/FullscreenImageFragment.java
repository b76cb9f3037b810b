/*
 * Shows one page image full screen. loadImage finds a decrypted cached copy of imagePath on a
 * background thread and checks its MIME type: for a GIF it keeps the path, and for anything else
 * it keeps a bitmap decoded to the page size. The thread then posts an empty message, and
 * handleMessage, on the handler's looper, adds an ImageView to the container once and fills it.
 * The destroyed flag is set in onDetach and cleared in onCreateView, so a late result never
 * touches views after detach. Tapping anywhere backs out through the activity.
 */
package com.bravano.vvportal.viewer.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syvevik.app.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.pdf.BookActivity;

public class FullscreenImageFragment extends BaseFragment implements Handler.Callback {

    /**
     * Set in onAttachContext and cleared in onDetach; loadImage, handleMessage and the click
     * listener all dereference it, so they rely on running while attached.
     */
    private BookActivity activity;

    /**
     * Created in onCreate on the lifecycle thread, so the loader thread's message is handled
     * there, not on the worker.
     */
    private Handler handler;

    private ImageView imageView;
    private ImageView gifView;

    private RelativeLayout fullscreenContainer;

    private String imagePath;
    private float pageWidth;
    private float pageHeight;

    /**
     * isGif, bitmap and gifPath are written by the loader thread before it sends its message, and
     * read afterwards in handleMessage.
     */
    private boolean isGif;

    private Bitmap bitmap;
    private String gifPath;

    private boolean destroyed;

    /**
     * The arguments go through a Bundle so they survive fragment recreation; onCreate reads them
     * back under the same three keys.
     */
    public static FullscreenImageFragment newInstance(String imagePath, float width, float height) {
        FullscreenImageFragment fullscreenImageFragment = new FullscreenImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        bundle.putFloat("pageW", width);
        bundle.putFloat("pageH", height);
        fullscreenImageFragment.setArguments(bundle);
        return fullscreenImageFragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments the fields keep their defaults: a null path and zero width and height.
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            pageWidth = bundle.getFloat("pageW");
            pageHeight = bundle.getFloat("pageH");
        }

        handler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_layout_fullscreen_image, container, false);

        destroyed = false;
        // 视图重建后图片放进新的容器
        imageView = null;
        gifView = null;

        bindViews(v);

        setupListeners();

        // Each view creation starts a fresh load, so recreating the view re-reads and re-decodes
        // the file.
        loadImage();

        return v;
    }

    private void bindViews(View v) {
        fullscreenContainer = v.findViewById(R.id.rl_fullscreen_image_view);
    }

    private void setupListeners() {
        fullscreenContainer.setOnClickListener(v -> activity.onBackPressed());
    }

    private void loadImage() {
        // Runs before the thread starts, so the activity is notified even if the load later fails
        // or finds nothing.
        activity.onFullscreenImageShown();

        new Thread() {
            @Override
            public void run() {
                try {
                    // placeholder key codes
                    String token = DemoTool.socialEIrelia(new int[]{0x00, 0x00, 0x00, 0x00});
                    // The token goes along with the book id and image path. An empty result ends
                    // the thread with no message, which leaves the container empty.
                    String path = ImageFileUtils.getDecryptedCachePath(activity.menuData.bookId, imagePath, token);

                    if (TextUtils.isEmpty(path)) return;

                    String imageType = ImageFileUtils.getImageMimeType(path);

                    if ("image/gif".equals(imageType)) {
                        isGif = true;
                        gifPath = path;
                    } else {
                        isGif = false;
                        // The float page sizes are truncated to ints for sampled decoding, e.g.
                        // 767.9 becomes 767.
                        bitmap = ImageFileUtils.decodeSampledFile(path, (int) pageWidth, (int) pageHeight);
                    }

                    // The message code 0 is never read; only the fields set above decide what
                    // handleMessage shows.
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    // Any exception, including a decode failure, is logged and no message is sent.
                    ErrorLogger.log(e);
                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message that arrives after onDetach is dropped here, since activity is already null by
        // then.
        if (!destroyed) {
            if (isGif) {
                // The view is made once per view creation; a later message reuses it and only
                // reloads the content.
                if (gifView == null) {
                    gifView = new ImageView(activity);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    gifView.setLayoutParams(rlp);
                    fullscreenContainer.addView(gifView);
                }

                if (gifPath != null) {
                    // GIFs are handed to ImageLoader by path, while still images use the bitmap
                    // decoded on the worker.
                    ImageLoader.with(this).load(gifPath).into(gifView);
                }
            } else {
                if (imageView == null) {
                    imageView = new ImageView(activity);
                    fullscreenContainer.addView(imageView);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(rlp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Copied into a local so the null check and the use see the same reference.
                Bitmap bitmap = this.bitmap;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }

            }
        }

        // Returning false lets the Handler's own handleMessage run as well; that method does
        // nothing on a plain Handler.
        return false;
    }

    @Override
    public void onDestroy() {
        // Drops a pending load message so it is not delivered during teardown; the loader thread
        // itself keeps running.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        destroyed = true;
        activity = null;
        super.onDetach();
    }
}
