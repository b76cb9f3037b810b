/*
 * Shows one interactive link region on a reader page and handles taps on it. bindLink stores the
 * activity, page state and link. layoutForPage turns the link's ratio rectangle into a pixel size
 * and margins, and setupByLinkType adds child views for the linkType: a cover overlay, an embedded
 * image, a small video, text or a question blank. A Handler drives the cover blinking and receives
 * results from background work (a decoded image, a looked-up video file name). The stopped flag,
 * set by detach and cleared by resumeState, makes the handler ignore late messages. A tap either
 * posts a question-blank event or notifies the LinkListener, and loadContent opens a video
 * activity, an image fragment or a text fragment depending on actionType.
 */
package com.bravano.vvportal.viewer.fullscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.syvevik.awBs2e4.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseSession;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.database.dao.book.BookSync;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.viewer.book.util.AnimTiming;
import com.bravano.vvportal.reader.page.link.model.LinkItem;
import com.bravano.vvportal.reader.page.link.model.LinkStyle;
import com.bravano.vvportal.reader.page.state.ReaderPageState;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.dialog.BookFileHelper;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.viewer.questionbank.QuestionBlank;
import com.bravano.vvportal.viewer.questionbank.event.QuestionBlankEvent;
import com.bravano.vvportal.viewer.video.view.EmbedVideoView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LinkItemView extends BaseLinkView implements View.OnClickListener {
    /**
     * Callbacks from this view to its host. bindLink always assigns the BookActivity as listener,
     * and this class only ever calls onEmbedStateChanged, onLinkTap and onLinkBound.
     */
    public interface LinkListener {
        void onLinkRecycled(LinkItem linkItem);
        void onEmbedStateChanged(boolean embedLoading);
        void onLinkTap(LinkItem linkItem);
        void onLinkPrepared(LinkItem linkItem);

        void onLinkBound(LinkItemView linkItemView, LinkItem linkItem);
    }
    private BookActivity activity;

    // 媒体播放view
    private SmallVideoView embedVideoLayout;

    /**
     * Link rectangle in unscaled page coordinates, recomputed by layoutForPage from the link's
     * ratios. addQuestionBlank and the text fragment read these values before the page scale is
     * applied.
     */
    public float scaledWidth;
    /**
     * Width of the single page that holds the link: half of pageInfo.pageWidth in landscape
     * two-page mode, otherwise the whole width. It is also used as the decode bound for embedded
     * images and the fragment size.
     */
    private float pageWidth;
    public float scaledHeight;

    private TextView embedTextView;

    private ReaderPageState pageInfo;

    public float scaledLeft;
    private float pageLeft;

    private ImageView imageView;
    private Bitmap bitmap;

    private View placeholderView;
    private View coverView;

    /**
     * Remaining cover alpha toggles. startBlinking sets it to 2n-1, and each message 0 decrements
     * it.
     */
    private int blinkCount;

    private QuestionBlank questionBlank;
    public float scaledTop;
    private String embedText;
    private boolean isGif;
    private ImageView gifImageView;
    private String gifPath;
    /**
     * Whether the decrypted cache file existed on the last load. tryShowEmbedImage reloads only
     * while this is false.
     */
    private boolean fileExists;
    private float pageTop;
    private float pageHeight;

    private String videoFileName;
    private String videoUrl;

    private boolean rightPage;
    private LinkListener listener;
    private LinkStyle linkData;
    private Fragment fragment;

    /**
     * Set by detach and cleared by resumeState. While true, handler messages are dropped and
     * readEmbedText stops reading and returns the failure text.
     */
    private boolean stopped;

    /**
     * Created without an explicit Looper, so it is bound to the Looper of the thread that
     * constructs the view. Messages sent from worker threads are handled there.
     */
    private Handler handler = new Handler(new MessageCallback());

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Message codes: 0 is one blink step, 3 shows the image prepared by loadEmbedImage,
            // and 4 opens the video screen after loadVideoPathAsync.
            if(!stopped) {
                switch (msg.what) {
                    case 0:
                        // Alpha is only ever set to 0 or 1 here, so the comparison toggles the
                        // cover between fully shown and fully hidden.
                        if (coverView.getAlpha() == 1) {
                            hideCover();
                        } else {
                            showCover();
                        }
                        // Example with getBlinkCount 2, so blinkCount is 3 and the cover starts
                        // shown: the first message hides it (count 2), the second shows it (count
                        // 1), the third hides it (count 0) and stops. The cover is visible n times
                        // and always ends hidden.
                        blinkCount--;
                        if (blinkCount > 0) {
                            handler.sendEmptyMessageDelayed(0, AnimTiming.BLINK_INTERVAL);
                        } else {
                            hideCover();
                        }
                        break;
                    case 3:
                        showEmbedImage(true);
                        break;
                    case 4:
                        openVideoActivity();
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets Handler.handleMessage run as well; the base Handler does
            // nothing there.
            return false;
        }
    }

    public LinkItemView(Context context) {
        super(context);
        // The view is its own click listener; onClick drops taps while pageInfo.clickLocked is
        // set.
        setOnClickListener(this);
    }

    /**
     * Requires bindLink and layoutForPage to have run, because init reads scaledWidth,
     * scaledHeight, scaledTop and scaledLeft. The blank fills the whole link area.
     */
    private void addQuestionBlank() {
        setId(View.generateViewId());
        // Lets the blank's children draw beyond this view's bounds.
        setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        questionBlank = (QuestionBlank) inflater.inflate(R.layout.view_question_blank, this, false);
        ViewGroup.LayoutParams lp = questionBlank.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        questionBlank.init(pageInfo.blankConfig, (int) scaledWidth, (int) scaledHeight, scaledTop, scaledLeft, linkItem.blankData);

        // The map returns null when no state is stored for this linkNo, and that null is passed to
        // updateState unchanged.
        Boolean blankState = pageInfo.blankStates.get(linkItem.linkNo);
        questionBlank.updateState(blankState, linkItem.blankData);

        addView(questionBlank);
    }

    /**
     * Does nothing unless both arguments are non-null and getShowCover() is 1. Color strings are
     * hex without a leading '#', and the alphas are percentages rescaled to 0–255.
     */
    private void applyGradientStyle(LinkStyle linkData, View coverView) {
        if(linkData == null || coverView == null) {
            return;
        }
        if(linkData.getShowCover() != 1) {
            return;
        }

        coverView.setVisibility(View.VISIBLE);

        int strokeColor = Color.parseColor("#" + linkData.getStrokeColor());
        int strokeR = Color.red(strokeColor);
        int strokeG = Color.green(strokeColor);
        int strokeB = Color.blue(strokeColor);
        // Example: getStrokeAlpha 50 gives (50/100)*255 = 127.5, truncated to 127. Any alpha
        // already present in the parsed color is replaced.
        int strokeA = (int) ((linkData.getStrokeAlpha() / 100f) * 255);
        int newStrokeColor = Color.argb(strokeA, strokeR, strokeG, strokeB);

        int coverColor = Color.parseColor("#" + linkData.getFillColor());
        int coverR = Color.red(coverColor);
        int coverG = Color.green(coverColor);
        int coverB = Color.blue(coverColor);
        int coverA = (int) ((linkData.getFillAlpha() / 100f) * 255);
        int newCoverColor = Color.argb(coverA, coverR, coverG, coverB);

        // If this view already has a background it is cast to GradientDrawable, restyled and also
        // set on the cover; otherwise a new drawable is created.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        if(drawable == null) {
            drawable = new GradientDrawable();
        }
        drawable.setColor(newCoverColor);
        // The stroke is 1 pixel wide and uses the recomposed stroke color.
        drawable.setStroke(1, newStrokeColor);

        coverView.setBackground(drawable);
    }

    /**
     * Adds the pending fragment into the activity's fullscreen-link container and puts it on the
     * back stack, so Back removes it. commitAllowingStateLoss does not throw after the activity
     * has saved its state, but such a commit can be lost if the activity is restored. Nothing
     * happens while fragment is null.
     */
    private void showFragment(String tag) {
        if(fragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            ft.add(R.id.container_fullscreen_link, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Runs on the application executor. The inner finally builds videoUrl and posts message 4
     * whether or not the query threw, so openVideoActivity runs on the handler's thread unless
     * detach has cleared the queue. closeDatabase always pairs with the openDatabase call.
     */
    private void loadVideoPathAsync(int mediaId) {
        BaseApplication.instance.executor.execute(() -> {
            DatabaseSession databaseSession = DbConnectionManager.getInstance().openDatabase();
            try {
                try {
                    videoFileName = BookSync.getInstance().queryMediaFileName(databaseSession, pageInfo.bookId, mediaId);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    videoUrl = BaseApplication.instance.appConfig.baseUrl + "/" + videoFileName;
                    handler.sendMessage(handler.obtainMessage(4));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Runs on a worker thread. Locking on the class object means only one LinkItemView at a time
     * resolves and decodes an embedded image. A null cache path posts nothing and leaves the view
     * unchanged.
     */
    private void loadEmbedImage(final String bookKey) {
        synchronized (LinkItemView.class) {
            String path = ImageFileUtils.getDecryptedCachePath(pageInfo.bookId, linkItem.contentPath, bookKey);
            if(path != null) {
                fileExists = new File(path).exists();
                // GIFs keep only their path so ImageLoader can animate them; other images are
                // decoded, subsampled to the current page width and height.
                if("image/gif".equals(ImageFileUtils.getImageMimeType(path))) {
                    isGif = true;
                    gifPath = path;
                } else {
                    isGif = false;
                    bitmap = ImageFileUtils.decodeSampledFile(path, (int) pageWidth, (int) pageHeight);
                }
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * With reload true it shows the decoded bitmap; with false it shows the bundled icon chosen by
     * iconType. Each ImageView is created lazily on first use, so repeated calls reuse the same
     * child.
     */
    private void showEmbedImage(boolean reload) {
        if(isGif) {
            if(gifImageView == null) {
                gifImageView = new ImageView(activity);
                addView(gifImageView);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                gifImageView.setLayoutParams(lp);
            }
            if(gifPath != null) {
                ImageLoader.with(this)
                        .load(gifPath)
                        .into(gifImageView);
            }
        } else {
            if(imageView == null) {
                imageView = new ImageView(activity);
                addView(imageView);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if(reload) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                setIconResource();
            }
        }
    }

    /**
     * Returns the file's text with each line followed by "\n", so the result always ends with a
     * newline when the file has content. It returns the localized read-failure string when the
     * cache path is null, when any exception is logged, or when stopped becomes true during
     * reading.
     */
    private String readEmbedText(String embedTextFilename) {
        BufferedReader rd = null;
        String embedTextErrorString = BaseApplication.instance.getString(R.string.viewer_content_read_fail);
        String result = embedTextErrorString;
        try {
            // This string is passed as the key argument of getDecryptedCachePath, the same value
            // getEmbedImageAndShow uses for images.
            String decoded = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
            String embedTextFilePath = ImageFileUtils.getDecryptedCachePath(pageInfo.bookId, embedTextFilename, decoded);
            if(embedTextFilePath != null) {
                rd = new BufferedReader(new InputStreamReader(new FileInputStream(new File(embedTextFilePath))));

                StringBuilder textStringBuilder = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    textStringBuilder.append(line).append("\n");
                    // Checked after every line, so a detach during a long read ends the loop
                    // early.
                    if(stopped) {
                        rd.close();
                        return embedTextErrorString;
                    }
                }
                result = textStringBuilder.toString();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if(rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Starts a new plain thread on every call; loadEmbedImage then posts message 3 back to the
     * handler. Exceptions are logged and nothing is shown.
     */
    private void getEmbedImageAndShow() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String decoded = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
                    loadEmbedImage(decoded);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }.start();
    }

    /**
     * Cover and placeholder are added first, so any child added afterwards draws above them. Types
     * 1 and 2 show only the cover; 4 adds the embedded image as well; 3 adds the small video, 5
     * the text and 7 the question blank. Type 6 and unknown types keep only the two invisible
     * views.
     */
    private void setupByLinkType() {
        addCoverView();
        addPlaceholderView();

        switch (linkItem.linkType) {
            case 1:
            case 2:
                refreshCover();
                break;
            case 3:
                showEmbedVideo();
                break;
            case 4:
                refreshCover();
                loadOrShowEmbed();
                break;
            case 5:
                showEmbedText();
                break;
            case 6:
            default:
                break;
            case 7:
                addQuestionBlank();
                break;
        }
    }

    private void hideCover() {
        coverView.setAlpha(0);
    }

    private void showCover() {
        coverView.setAlpha(1);
    }

    private void addPlaceholderView() {
        placeholderView = new View(getContext());
        placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholderView.setVisibility(View.INVISIBLE);
        addView(placeholderView);
    }

    private void addCoverView() {
        coverView = new View(getContext());
        coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView.setVisibility(View.INVISIBLE);
        addView(coverView);
    }

    /**
     * Runs on the handler's thread via message 4. It attaches an EmbedVideoView to the activity,
     * then starts PDFVideoActivity with the link's media data and logs a play statistic.
     */
    private void openVideoActivity() {
        EmbedVideoView videoView = new EmbedVideoView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(lp);
        activity.addVideoView(videoView);

        Intent intent = new Intent(activity, PDFVideoActivity.class);

        int hasSubtitle = TextUtils.isEmpty(linkItem.subtitleUrl) ? 0 : 1;

        int mediaId = 0;
        try {
            // A missing or non-numeric mediaId becomes 0.
            mediaId = TextUtils.isEmpty(linkItem.mediaId) ? 0 : Integer.parseInt(linkItem.mediaId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 查不到文件名时为空；没有扩展名的文件名整个加 .jpg
        String videoFileShortName = videoFileName == null ? "" : videoFileName;
        // Example: "a.b.mp4" cuts at the last dot and becomes "a.b.jpg", which is then joined to
        // the configured base URL.
        int dot = videoFileShortName.lastIndexOf(".");
        String imageFileName = (dot < 0 ? videoFileShortName : videoFileShortName.substring(0, dot)) + ".jpg";
        String imageUrl = BaseApplication.instance.appConfig.baseUrl + "/" + imageFileName;
        String imageFileLocalPath = "";
        try {
            // The local path stays empty if BookFileHelper throws.
            imageFileLocalPath = BookFileHelper.getBookFile(pageInfo.bookId, imageFileName).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("KEY_HAS_SUBTITLE", hasSubtitle);
        intent.putExtra("KEY_SUBTITLE_URL", linkItem.subtitleUrl);
        intent.putExtra("KEY_FILE_STATUS", linkItem.fileStatus);
        intent.putExtra("KEY_BOOK_ID", pageInfo.bookId);
        intent.putExtra("KEY_PLAY_STATE", 1);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        intent.putExtra("KEY_OFFLINE_READ", pageInfo.offlineRead);
        intent.putExtra("KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_LINK_ID", linkItem.linkId);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageFileLocalPath);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", false);

        intent.putExtra("KEY_VIDEO_LOCAL_PATH", linkItem.localPath);
        intent.putExtra("KEY_VIDEO_NTE_PATH", videoUrl);
        intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", false);

        activity.startActivity(intent);

        StatisticLogger.logMediaPlay(pageInfo.bookId, pageInfo.book.id, linkItem.linkNo, pageInfo.bookType, mediaId, 1);
    }

    /**
     * Retries the image load only when the last attempt found no cache file and the link uses its
     * own image (iconType 0) rather than a bundled icon.
     */
    private void tryShowEmbedImage() {
        if(!fileExists && linkItem.iconType == 0) {
            getEmbedImageAndShow();
        }
    }

    /**
     * Maps iconType 1–12 to bundled icons; any other value leaves the image unchanged. imageView
     * must already exist, which showEmbedImage guarantees.
     */
    private void setIconResource() {
        if(1 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_a1);
        } else if(2 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_a2);
        } else if(3 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_a3);
        } else if(4 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_a4);
        } else if(5 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_b1);
        } else if(6 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_b2);
        } else if(7 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_b3);
        } else if(8 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_b4);
        } else if(9 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_c1);
        } else if(10 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_c2);
        } else if(11 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_c3);
        } else if(12 == linkItem.iconType) {
            imageView.setImageResource(R.mipmap.viewer_link_ic_c4);
        }
    }

    /**
     * iconType 0 loads the link's own image in the background; any other value shows a bundled
     * icon right away.
     */
    private void loadOrShowEmbed() {
        if(linkItem.iconType == 0) {
            getEmbedImageAndShow();
        } else {
            showEmbedImage(false);
        }
    }

    /**
     * The file is read on the IO scheduler and the text is set on the main thread. The
     * subscription is not kept, so a detach only shortens the read through the stopped flag.
     */
    @SuppressLint("CheckResult")
    private void showEmbedText() {
        View textContainer = LayoutInflater.from(activity).inflate(R.layout.viewer_layout_link_text_view, this, false);
        embedTextView = textContainer.findViewById(R.id.tv_embed_view);
        // Text is always black at 12sp, whatever the link style says.
        embedTextView.setTextColor(Color.parseColor("#000000"));
        embedTextView.setTextSize(12); //in sp
        addView(textContainer);
        Completable
                .create(
                        emitter -> {
                            embedText = readEmbedText(linkItem.contentPath);
                            emitter.onComplete();
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if(embedTextView != null) {
                        embedTextView.setText(embedText);
                    }
                }, ErrorLogger::log);
    }

    /**
     * The video view fills the link area; SmallVideoView.setup gets the current orientation and
     * page mode from the activity.
     */
    private void showEmbedVideo() {
        embedVideoLayout = new SmallVideoView(activity);
        addView(embedVideoLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        embedVideoLayout.setLayoutParams(lp);
        embedVideoLayout.setup(activity, pageInfo, linkItem, activity.isLandscape, activity.isSinglePage);
    }

    /**
     * linkData is filled from linkItem.style only while it is still null, so the first non-null
     * style is kept. With no style nothing changes.
     */
    private void refreshCover() {
        if(linkData == null) {
            linkData = linkItem.style;
        }
        if(linkData != null) {
            if(linkData.getShowCover() == 1) {
                // The cover was added INVISIBLE, so it must be made visible before its alpha has
                // any effect.
                coverView.setVisibility(View.VISIBLE);
                showCover();
                applyGradientStyle(linkData, coverView);
            } else {
                hideCover();
            }
        }
    }

    @Override
    public void detach() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        if(embedVideoLayout != null) {
            embedVideoLayout.releaseImage();
        }
    }


    /**
     * Only has an effect for type 7 links, where a question blank was created.
     */
    public void updateQuestionBlank(float newScaleRate, float scaledOldLeft, float scaledOldTop, int width, int height) {

        if (questionBlank != null) {
            questionBlank.updateScale(newScaleRate, scaledOldLeft, scaledOldTop, width, height);
        }
    }

    @Override
    public void onPlaybackChanged(int activePosition, int activeLinkId) {
        if(linkItem.linkNo == activeLinkId && linkItem.position.equals(String.valueOf(activePosition))) {
            switch (linkItem.linkType) {
                case 1:
                case 2:
                default:
                    break;
                case 3:
                    if (embedVideoLayout != null) {
                        embedVideoLayout.refreshFirstImage();
                    }
                    break;
                case 4:
                    tryShowEmbedImage();
                    break;
            }
        }
    }

    @Override
    public void onVideoSeek(int videoPos, int linkId, boolean save) {
        if(embedVideoLayout != null) {
            embedVideoLayout.resume(videoPos, linkId, save);
        }
    }

    /**
     * Type 7 posts a QuestionBlankEvent carrying this view and marks it selected. Every other type
     * notifies the listener with onLinkTap first and then onLinkBound.
     */
    public void onItemClick(View v) {
        if(linkItem.linkType == 7) {
            EventBus.getDefault().post(new QuestionBlankEvent(linkItem.blankData, this));
            setSelected(true);
        } else {
            if(listener != null) {
                listener.onLinkTap(linkItem);
                listener.onLinkBound(this, linkItem);
            }
        }
    }

    @Override
    public void bindLink(LinkItem linkItem, BookActivity activity, ReaderPageState pageInfo, boolean rightPage) {
        this.activity = activity;
        this.pageInfo = pageInfo;
        this.linkItem = linkItem;
        this.rightPage = rightPage;
        this.listener = activity;
    }

    /** bind → relayout → setup 合并 */
    public void bindAndLayout(LinkItem linkItem, BookActivity activity,
                              ReaderPageState pageInfo, boolean rightPage,
                              ViewGroup parent) {
        // The order matters: layoutForPage needs the bound page state, link and activity, and
        // setupByLinkType uses the scaled sizes and page dimensions it computes.
        bindLink(linkItem, activity, pageInfo, rightPage);
        layoutForPage();
        setupByLinkType();
    }

    @Override
    public void updateSelectStatus(boolean pointHit) {
        if (questionBlank != null) {
            questionBlank.setSelectStatus(pointHit);
        }
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        float scale = pageInfo.scale;
        // In landscape with fixedScale the scale is treated as 1, the same as in layoutForPage.
        if(activity.isLandscape && pageInfo.fixedScale) {
            scale = 1.0f;
        }

        int[] pageLoc = new int[2];
        getLocationOnScreen(pageLoc);

        float viewLeft = pageLoc[0];
        float viewTop = pageLoc[1];
        float viewScaledWidth = getWidth() * scale;
        float viewScaledHeight = getHeight() * scale;
        float viewRight = viewLeft + viewScaledWidth;
        float viewBottom = viewTop + viewScaledHeight;

        return x > viewLeft && x < viewRight && y > viewTop && y < viewBottom;
    }

    @Override
    public void resumeState() {

        stopped = false;
    }

    @Override
    public void pauseVideo() {
        if (embedVideoLayout != null) {
            embedVideoLayout.pauseVideo();
        } else if (linkItem != null && linkItem.actionType == 4) {
            Intent intent = new Intent("pdf_fullscreen_video_pause");
            intent.putExtra("KEY_LINK_ID", linkItem.linkId);
            BroadcastHelper.send(intent);
        }
    }

    @Override
    public void onPageShown() {
        switch (linkItem.linkType) {
            case 1:
            case 4:
            case 2:
                refreshCover();
                if (linkData != null && linkData.getShowCover() == 1) {
                    startBlinking();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void resumeEmbedVideo() {
        if(embedVideoLayout != null) {
            embedVideoLayout.resumeVideo();
        }
    }

    /** 用 pageInfo + activity 重算 scaledLeft/Top/Width/Height 并写到 layoutParams。
     *  不动 handler 消息队列、不动 fragment、不动 embed video / 文本读取状态。 */
    @Override
    public void layoutForPage() {
        float scale = pageInfo.scale;
        // In landscape with fixedScale the layout ignores pageInfo.scale.
        if(activity.isLandscape && pageInfo.fixedScale) {
            scale = 1.0f;
        }

        pageTop = pageInfo.pageTop;
        pageHeight = pageInfo.pageHeight;


        if(activity.isLandscape && !activity.isSinglePage) {
            pageWidth = pageInfo.pageWidth / 2;

            // Example in two-page landscape: pageInfo.pageWidth 1000 and pageLeft 20 give
            // pageWidth 500. A right page starts at 520, so xRatio 0.1 gives scaledLeft 570.
            if(rightPage) {
                pageLeft = pageInfo.pageLeft + pageWidth;
            } else {
                pageLeft = pageInfo.pageLeft;
            }
            scaledLeft = pageLeft + linkItem.xRatio * pageWidth;
        } else {
            pageLeft = pageInfo.pageLeft;
            pageWidth = pageInfo.pageWidth;
            scaledLeft = pageLeft + linkItem.xRatio * pageWidth;

        }
        scaledTop = pageTop + linkItem.yRatio * pageHeight;
        scaledWidth = linkItem.widthRatio * pageWidth;
        scaledHeight = linkItem.heightRatio * pageHeight;

        float offsetX = pageInfo.pageLeft;
        float offsetY = pageInfo.pageTop;

        // Scales the position about the page origin: scaledLeft*scale - offsetX*(scale-1) equals
        // offsetX + (scaledLeft - offsetX)*scale. With scale 2, offsetX 20 and scaledLeft 570 this
        // gives 1120, which is 20 + 550*2.
        int leftMargin = (int) (scaledLeft * scale - offsetX * (scale - 1));
        int topMargin = (int) (scaledTop * scale - offsetY * (scale - 1));

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) (scaledWidth * scale);
        lp.height = (int) (scaledHeight * scale);
        // Requires the view to be in a parent whose layout params are MarginLayoutParams;
        // getLayoutParams is also used as non-null.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        mlp.setMargins(leftMargin, topMargin, 0, 0);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshQuestionState() {
        if(questionBlank != null) {
            Boolean newState = pageInfo.blankStates.get(linkItem.linkNo);
            questionBlank.updateState(newState, linkItem.blankData);
        }
    }

    public SmallVideoView getEmbedVideoLayout() {
        return embedVideoLayout;
    }

    @Override
    public void resetState() {
        handler.removeMessages(0);
        hideCover();
    }

    @Override
    public void stopVideo() {
        if(embedVideoLayout != null) {
            embedVideoLayout.stopOnlineVideo();
        } else if (linkItem != null && linkItem.actionType == 4) {
            Intent intent = new Intent("pdf_fullscreen_video_stop");
            intent.putExtra("KEY_LINK_ID", linkItem.linkId);
            BroadcastHelper.send(intent);
        }
    }

    @Override
    public void releaseVideo() {
        if(embedVideoLayout != null) {
            embedVideoLayout.saveProgress();
        }
    }

    @SuppressLint("CheckResult")
    public void loadContent() {
        if(linkItem.actionType == 4) {
            int mediaId = 0;
            try {
                if (!TextUtils.isEmpty(linkItem.mediaId)) {
                    mediaId = Integer.parseInt(linkItem.mediaId);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            loadVideoPathAsync(mediaId);


        } else if(linkItem.actionType == 5) {
            File imageFile = new File(linkItem.localPath);
            if(!imageFile.exists()) {
                if(listener != null) {
                    listener.onEmbedStateChanged(true);
                }
                return;
            }
            // Uses the page size from the last layoutForPage call.
            fragment = FullscreenImageFragment.newInstance(linkItem.localPath, pageWidth, pageHeight);
            showFragment("FRAG_EPUBX_ALT");
        } else if(linkItem.actionType == 6) {
            File textFile = new File(linkItem.localPath);
            if(!textFile.exists()) {
                if(listener != null) {
                    listener.onEmbedStateChanged(true);
                }
                return;
            }
            Completable
                    .create(emitter -> {
                        embedText = readEmbedText(linkItem.localPath);
                        emitter.onComplete();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        int[] screenPos = new int[2];
                        getLocationInWindow(screenPos);
                        int offsetY = screenPos[1];
                        int offsetX = screenPos[0];
                        fragment = ShowAltFragment.newInstance(ShowAltFragment.buildArgs(embedText, offsetY, offsetX, scaledWidth, scaledHeight, 15, 5f, false, true), true);
                        showFragment("FRAG_EPUBX_ALT");
                    }, ErrorLogger::log);
        }
    }

    public void startBlinking() {
        // Any blink in progress is cancelled first, so repeated calls restart the sequence rather
        // than stacking messages.
        handler.removeMessages(0);

        if(linkData != null && linkData.getBlinkCount() >= 1) {
            int animCount = linkData.getBlinkCount();
            // Example: getBlinkCount 3 gives 5 toggles (hide, show, hide, show, hide) after the
            // cover starts shown. A count below 1 starts no blinking.
            blinkCount = 2 * animCount - 1;
            handler.sendEmptyMessageDelayed(0, AnimTiming.BLINK_INTERVAL);
        }
    }

    @Override
    public void onClick(View v) {
        // While the page has clicks locked, taps are ignored entirely.
        if(pageInfo.clickLocked) {
            return;
        }
        onItemClick(v);
    }

    @Override
    public void setDraggingStatus(boolean dragging) {
        if (embedVideoLayout != null) {
            embedVideoLayout.setDraggingStatus(dragging);
        }
    }
}
