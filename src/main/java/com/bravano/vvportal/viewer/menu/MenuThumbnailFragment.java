/*
 * Shows the book's pages as thumbnails, grouped as left and right page spreads in a two-column
 * grid. Page data comes from the owning BookActivity's menuData, and the activity also gets page
 * clicks. Each thumbnail comes from the shared app image cache if present; otherwise a
 * ThumbnailLoader runs on this fragment's thread pool. The result is posted to the main thread
 * through handler. Every ImageView is tagged with its cache key, so a result that arrives after
 * the view was rebound to another page is dropped.
 */
package com.bravano.vvportal.viewer.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.syvevik.awBs2e4.R;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.dialog.ImageFileUtils;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.book.data.MenuData;
import com.bravano.vvportal.viewer.book.util.AnimTiming;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuThumbnailFragment extends BaseFragment {

    private RecyclerView thumbnailList;

    /**
     * Set when the context is attached and cleared in onDetach; onCreateView reads menuData from
     * it, so it must be set by then.
     */
    private BookActivity activity;

    private MenuData menuData;

    /**
     * Created in onCreate and shut down in onDestroy; each thumbnail missing from the cache gets
     * one task on it.
     */
    private ExecutorService executor;

    private Handler handler;

    public static MenuThumbnailFragment newInstance() {
        MenuThumbnailFragment fragment = new MenuThumbnailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_thumbnail, container, false);

        menuData = activity.menuData;

        bindViews(v);
        setupRecyclerView();

        return v;
    }

    @Override
    protected void onContextAttached(Context context) {
        // The host must be a BookActivity, or this cast throws ClassCastException.
        activity = (BookActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        executor = Executors.newCachedThreadPool();

        // The no-argument Handler uses the looper of the thread running onCreate, so posted
        // thumbnails are set on that thread.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Dropping every pending post keeps a late thumbnail from being set after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);

        executor.shutdown();
        // shutdownNow interrupts running loaders and discards queued ones, which shutdown alone
        // would still let run.
        executor.shutdownNow();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    private void setupRecyclerView() {
        thumbnailList.setHasFixedSize(true);
        thumbnailList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        thumbnailList.setLayoutManager(layoutManager);

        // The activity is passed twice, once as the Context and once as the PageClickListener that
        // receives taps.
        final ThumbnailAdapter adapter = new ThumbnailAdapter(activity, menuData.totalPages,
                menuData.startsOnRight, menuData.bookmarkPages, activity);

        thumbnailList.addOnScrollListener(new ThumbnailScrollListener());

        // attach the adapter once the list has been laid out
        thumbnailList.post(new Runnable() {
            @Override
            public void run() {
                thumbnailList.setAdapter(adapter);
            }
        });
    }

    private void bindViews(View v) {
        thumbnailList = v.findViewById(R.id.rv_menu_thumbnail);
    }

    public interface PageClickListener {
        void onPageClick(int page);
    }

    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Holds the bookmarked page numbers; a null list is replaced by an empty one so the
         * contains checks in onBindViewHolder never see null.
         */
        private ArrayList<Integer> pages;
        private final int totalPages;
        private final boolean startsOnRight;

        private PageClickListener listener;

        public ThumbnailAdapter(Context context, int totalPages, boolean startsOnRight,
                                ArrayList<Integer> pages, PageClickListener listener) {
            inflater = LayoutInflater.from(context);
            this.pages = pages;
            this.totalPages = totalPages;
            this.startsOnRight = startsOnRight;

            this.listener = listener;

            if (pages == null) {
                this.pages = new ArrayList<>();
            }
        }

        /**
         * Counts two-page spreads, adding one blank slot in front when the book starts on the
         * right. For example, 7 pages starting on the left give 7, which is odd, so 3 + 1 = 4
         * spreads; starting on the right gives 8, so also 4.
         */
        private int computePageCount() {
            int count = totalPages;

            if (startsOnRight) {
                count += 1;
            }

            boolean isEven = count % 2 == 0;
            int virtualPageSize = count / 2;

            // push leftover page to next page
            if (!isEven) {
                virtualPageSize += 1;
            }

            return virtualPageSize;
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            int leftPage;
            int rightPage;

            // When starting on the right, item 0 gets left page 0, which is blank, and right page
            // 1. Otherwise item 0 gets pages 1 and 2, and item p gets 2p+1 and 2p+2.
            if (startsOnRight) {
                leftPage = position * 2;
            } else {
                leftPage = (position + 1) * 2 - 1;
            }
            rightPage = leftPage + 1;

            boolean leftBookmarked = pages.contains(leftPage);
            boolean rightBookmarked = pages.contains(rightPage);

            // totalPages is passed as the limit, so a right page past the end of the book is
            // hidden.
            holder.bind(totalPages, leftPage, rightPage, leftBookmarked, rightBookmarked);
        }

        @Override
        public int getItemCount() {
            return computePageCount();
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.viewer_item_menu_thumbnail, parent, false);

            ThumbnailViewHolder holder = new ThumbnailViewHolder(v);
            holder.setPageClickListener(listener);

            return holder;
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
            ThumbnailLoader.ThumbnailLoadListener, View.OnClickListener {
        private ImageView thumbLeft;
        private ImageView thumbRight;

        private View bookmarkLeft;
        private View bookmarkRight;

        private TextView pageNumLeft;
        private TextView pageNumRight;

        /**
         * Read once per holder from resources and sent to each loader as the target thumbnail
         * size.
         */
        private final int thumbWidth;
        private final int thumbHeight;

        private int leftPage;
        private int rightPage;
        private int pageCount;

        private PageClickListener clickListener;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);

            Resources res = BaseApplication.instance.getResources();
            thumbWidth = (int) res.getDimension(R.dimen.viewer_thumbnail_width);
            thumbHeight = (int) res.getDimension(R.dimen.viewer_thumbnail_height);

            thumbLeft.setOnClickListener(this);
            thumbRight.setOnClickListener(this);
        }

        private void findViews(View v) {
            thumbLeft = v.findViewById(R.id.iv_viewer_thumbnail_left);
            thumbRight = v.findViewById(R.id.iv_viewer_thumbnail_right);

            bookmarkLeft = v.findViewById(R.id.iv_viewer_thumbnail_bookmark_left);
            bookmarkRight = v.findViewById(R.id.iv_viewer_thumbnail_bookmark_right);

            pageNumLeft = v.findViewById(R.id.tv_viewer_thumbnail_left);
            pageNumRight = v.findViewById(R.id.tv_viewer_thumbnail_right);
        }

        private void showDefaultThumbnail(ImageView imageView) {
            // The blank placeholder bitmap is cached under one fixed key shared by all holders. If
            // it cannot be made, the view is given a null bitmap.
            Bitmap bitmap = BaseApplication.instance.imageCache.get("default_thumbnail_image_key");
            if (bitmap == null) {
                bitmap = ImageFileUtils.getBlankThumbnailBitmap();
                if (bitmap != null) {
                    BaseApplication.instance.imageCache.put("default_thumbnail_image_key", bitmap);
                }
            }
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        private void loadThumbnail(final ImageView imageView, final int pageNum) {
            // The tag is set before the cache lookup, so a load still running for this view's
            // previous page will fail the key check in onThumbnailLoaded.
            String cacheKey = AnimTiming.getThumbnailKey(menuData.filePath, pageNum);
            imageView.setTag(cacheKey);

            Bitmap bitmap = BaseApplication.instance.imageCache.get(cacheKey);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return;
            }

            // An opaque string built by DemoTool from a fixed int array, passed unchanged to the
            // loader.
            String loaderParam =
                    DemoTool.socialEIrelia(new int[]
                            {12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12,
                                    34, 1, 25, 34, 22, 1, 12, 14, 27, 34});

            // The page number is filled into menuData.thumbnailUrlFormat to form the URL for this
            // page.
            ThumbnailLoader imageLoader = new ThumbnailLoader(this,
                    String.format(menuData.thumbnailUrlFormat, pageNum),
                    pageNum, imageView, thumbWidth, thumbHeight, loaderParam, cacheKey);

            executor.execute(imageLoader);
        }

        public void bind(int pageCount, int leftPage, int rightPage,
                         boolean leftBookmarked, boolean rightBookmarked) {
            this.leftPage = leftPage;
            this.rightPage = rightPage;
            this.pageCount = pageCount;

            // Both bookmark icons are reset first, because holders are reused and may still show
            // the marks of an earlier spread.
            bookmarkLeft.setVisibility(View.INVISIBLE);
            bookmarkRight.setVisibility(View.INVISIBLE);

            // A left page below 1 is the blank slot in front of a right-starting book; clearing
            // its tag makes any late result for it fail the key check.
            if (leftPage < 1) {
                pageNumLeft.setVisibility(View.GONE);
                thumbLeft.setImageBitmap(null);
                thumbLeft.setTag(null);
            } else {
                if (leftBookmarked) {
                    bookmarkLeft.setVisibility(View.VISIBLE);
                }

                pageNumLeft.setVisibility(View.VISIBLE);
                pageNumLeft.setText(String.valueOf(leftPage));

                // The placeholder goes up first, and loadThumbnail replaces it right away from the
                // cache or later when the loader finishes.
                showDefaultThumbnail(thumbLeft);
                loadThumbnail(thumbLeft, leftPage);
            }

            // For example, a 7-page book starting on the left has spread 3 with pages 7 and 8, so
            // the right side is hidden.
            if (rightPage > pageCount) {
                pageNumRight.setVisibility(View.GONE);
                thumbRight.setImageBitmap(null);
                thumbRight.setTag(null);
            } else {
                if (rightBookmarked) {
                    bookmarkRight.setVisibility(View.VISIBLE);
                }

                pageNumRight.setVisibility(View.VISIBLE);
                pageNumRight.setText(String.valueOf(rightPage));

                showDefaultThumbnail(thumbRight);
                loadThumbnail(thumbRight, rightPage);
            }
        }

        public void setPageClickListener(PageClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onThumbnailLoaded(final String cacheKey, final Bitmap bitmap, final ImageView imageView) {
            // The tag is checked here and again inside the posted runnable, because the view can
            // be rebound to another page between the two checks.
            final String tag = (String) imageView.getTag();

            // Drops a null bitmap, a view whose tag was cleared, or a result whose key no longer
            // matches the view.
            if (bitmap == null || TextUtils.isEmpty(tag) || !cacheKey.equals(tag)) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 投递期间视图可能已换成别的页
                    if (!cacheKey.equals(imageView.getTag())) return;
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The value 1 is only a fallback; both thumbnail ids replace it.
            int targetPage = 1;

            switch (v.getId()) {
                case R.id.iv_viewer_thumbnail_left:
                    targetPage = leftPage;
                    break;

                case R.id.iv_viewer_thumbnail_right:
                    targetPage = rightPage;
                    break;
            }

            // Ignores the blank slot (page 0) and any page past the end, so only real pages reach
            // the listener.
            if (targetPage > pageCount || targetPage == 0) {
                return;
            }

            if (clickListener != null) {
                clickListener.onPageClick(targetPage);
            }
        }
    }

    class ThumbnailScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }
    }
}
