package com.bravano.vvportal.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.display.LayoutDimens;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.listener.PageDataListener;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.pager.BigCoverPagerAdapter;
import com.bravano.vvportal.pager.GridPagerAdapter;
import com.bravano.vvportal.pager.JournalPagerAdapter;
import com.bravano.vvportal.training.TrainingMoreAdapter;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道列表：每个频道一行（标题 + 内容），按频道类型交给对应的适配器；轮播在前台时自动翻页
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.ChannelHolder> {
    // 频道类型
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_MICRO = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_GRID_PAGER = 4;
    public static final int TYPE_CONTENT_LIST = 5;
    public static final int TYPE_SLIDER = 6;
    public static final int TYPE_BIG_COVER = 7;
    public static final int TYPE_PACKAGE = 8;
    public static final int TYPE_COURSE = 10;
    public static final int TYPE_JOURNAL = 15;
    public static final int TYPE_CATEGORY = 16;
    public static final int TYPE_TRAINING = 17;

    private static final long AUTO_SCROLL_DELAY = 5000;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final LayoutDimens dimens;
    private final SparseIntArray positions;
    private final PageDataListener pageListener;
    private final BookActionHandler bookHandler;
    private final ItemActionListener itemListener;
    private final CategoryListener categoryListener;
    private final ChannelCallback channelCallback;
    private final FilterListener filterListener;

    private final ArrayList<Channel> channels = new ArrayList<>();
    private List<TrainingBean> trainings = new ArrayList<>();
    private final ArrayList<ViewPager> pagers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            for (ViewPager pager : pagers) {
                PagerAdapter adapter = pager.getAdapter();
                if (adapter != null && adapter.getCount() > 1) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
                }
            }
            handler.postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    /**
     * @param positions 各频道轮播翻到的位置（频道 id -> 页）
     */
    public PageAdapter(Activity activity, SparseIntArray positions, PageDataListener pageListener, BookActionHandler bookHandler,
                       ItemActionListener itemListener, CategoryListener categoryListener, ChannelCallback channelCallback, FilterListener filterListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.dimens = new LayoutDimens(activity.getResources());
        this.positions = positions;
        this.pageListener = pageListener;
        this.bookHandler = bookHandler;
        this.itemListener = itemListener;
        this.categoryListener = categoryListener;
        this.channelCallback = channelCallback;
        this.filterListener = filterListener;
    }

    public void setChannels(ArrayList<Channel> newChannels, boolean clearViewPagerPosition) {
        if (clearViewPagerPosition) {
            positions.clear();
        }
        channels.clear();
        channels.addAll(newChannels);
        notifyDataSetChanged();
    }

    // 刷新 [start, end] 范围内的培训栏目
    public void updateTrainingItems(List<TrainingBean> list, int start, int end) {
        trainings = list;
        for (int i = Math.max(start, 0); i <= end && i < channels.size(); i++) {
            if (channels.get(i).type == TYPE_TRAINING) {
                notifyItemChanged(i);
            }
        }
    }

    public void resume() {
        handler.removeCallbacks(autoScroll);
        handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
    }

    public void pause() {
        handler.removeCallbacks(autoScroll);
    }

    public void destroy() {
        pause();
        pagers.clear();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return channels.get(position).type;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChannelHolder holder = new ChannelHolder(inflater.inflate(R.layout.holder_page_channel, parent, false));
        boolean isPager = viewType == TYPE_GRID_PAGER || viewType == TYPE_BIG_COVER || viewType == TYPE_JOURNAL;
        holder.rvContent.setVisibility(isPager ? View.GONE : View.VISIBLE);
        holder.vpContent.setVisibility(isPager ? View.VISIBLE : View.GONE);
        if (isPager) {
            pagers.add(holder.vpContent);
        }
        if (viewType == TYPE_BIG_COVER && dimens.bigCoverTotalHeight > 0) {
            holder.vpContent.getLayoutParams().height = (int) dimens.bigCoverTotalHeight;
        }
        holder.rvContent.setLayoutManager(createLayoutManager(viewType));
        return holder;
    }

    private RecyclerView.LayoutManager createLayoutManager(int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
            case TYPE_SLIDER:
                return new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            case TYPE_MICRO:
                return new GridLayoutManager(activity, 4);
            case TYPE_CONTENT_LIST:
                return new GridLayoutManager(activity, dimens.bigImgSpanCount);
            case TYPE_PACKAGE:
                return new GridLayoutManager(activity, dimens.packageColumns);
            case TYPE_CATEGORY:
                return BaseApplication.instance.appConfig.categoryType == 2 ? new GridLayoutManager(activity, 3) : new LinearLayoutManager(activity);
            default:
                return new LinearLayoutManager(activity);
        }
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        Channel channel = channels.get(position);
        TextViewUtils.setTextIfValid(holder.tvTitle, channel.name);
        holder.tvTitle.setOnClickListener(v -> channelCallback.onChannelTitleClick(channel));
        BookSetUtils2.setTopMargin(holder.itemView, channel);
        Series first = channel.series == null || channel.series.isEmpty() ? null : channel.series.get(0);
        ArrayList<BookItem> books = books(channel);
        switch (channel.type) {
            case TYPE_BANNER:
                holder.rvContent.setAdapter(new ChannelAdapter(activity, channel, channel.series == null ? new ArrayList<>() : new ArrayList<>(channel.series), titles(channel), null, null, false,
                        bookHandler, channelCallback, categoryListener, true, false, dimens, 1));
                break;
            case TYPE_MICRO:
                holder.rvContent.setAdapter(new MicroItemAdapter(activity, channel, channel.series == null ? new ArrayList<>() : new ArrayList<>(channel.series), null, false, titles(channel),
                        bookHandler, dimens, 4));
                break;
            case TYPE_NEWS:
                BannerNewsAdapter news = new BannerNewsAdapter(activity, dimens, itemListener);
                news.updateNews(channel, services(channel));
                holder.rvContent.setAdapter(news);
                break;
            case TYPE_GRID_PAGER:
                GridPagerAdapter grid = new GridPagerAdapter(activity, false, false, dimens.smallImgSpanCount, dimens, bookHandler);
                grid.setRowsPerPage(dimens.smallImgSpanCount);
                if (first != null) grid.setData(first, channel);
                setPager(holder.vpContent, grid, channel, false);
                break;
            case TYPE_CONTENT_LIST:
                holder.rvContent.setAdapter(new ContentListAdapter(activity, books, false, true, dimens.bigImgSpanCount, false, dimens, bookHandler, channel));
                break;
            case TYPE_SLIDER:
                BannerSliderAdapter slider = new BannerSliderAdapter(activity, dimens);
                slider.setListener(filterListener);
                slider.setItems(books);
                holder.rvContent.setAdapter(slider);
                break;
            case TYPE_BIG_COVER:
                setPager(holder.vpContent, new BigCoverPagerAdapter(activity, dimens, books, bookHandler), channel, false);
                break;
            case TYPE_PACKAGE:
                holder.rvContent.setAdapter(new PackageContentAdapter(activity, books, dimens.smallImgWidth, dimens.smallImgHeight, first, bookHandler));
                break;
            case TYPE_COURSE:
                holder.rvContent.setAdapter(new ShelfCourseAdapter(activity, books, dimens, 1, bookHandler));
                break;
            case TYPE_JOURNAL:
                setPager(holder.vpContent, new JournalPagerAdapter(activity, itemListener, services(channel)), channel, true);
                break;
            case TYPE_CATEGORY:
                holder.rvContent.setAdapter(new ChannelAdapter(activity, channel, null, null, new ArrayList<>(channel.groups), null, false,
                        bookHandler, channelCallback, categoryListener, false, true, dimens, 1));
                break;
            case TYPE_TRAINING:
                holder.rvContent.setAdapter(new TrainingMoreAdapter(trainings == null ? new ArrayList<>() : new ArrayList<>(trainings)));
                break;
            default:
                holder.rvContent.setAdapter(null);
                break;
        }
    }

    // 轮播：恢复上次的位置，翻页时记下；报刊还要告知是否翻到了最后一页
    private void setPager(ViewPager pager, PagerAdapter adapter, Channel channel, boolean isJournal) {
        pager.clearOnPageChangeListeners();
        pager.setAdapter(adapter);
        pager.setCurrentItem(positions.get(channel.id), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageListener.savePosition(position, channel.id);
                if (isJournal) {
                    pageListener.onJournalPageChanged(position, position == adapter.getCount() - 1);
                }
            }
        });
    }

    private static ArrayList<BookItem> books(Channel channel) {
        ArrayList<BookItem> books = new ArrayList<>();
        if (channel.series != null) {
            for (Series series : channel.series) {
                if (series.books != null) books.addAll(series.books);
            }
        }
        return books;
    }

    private static ArrayList<ClassroomInfo> services(Channel channel) {
        ArrayList<ClassroomInfo> services = new ArrayList<>();
        if (channel.series != null) {
            for (Series series : channel.series) {
                if (series.services != null) services.addAll(series.services);
            }
        }
        return services;
    }

    private static ArrayList<String> titles(Channel channel) {
        ArrayList<String> titles = new ArrayList<>();
        if (channel.series != null) {
            for (Series series : channel.series) {
                titles.add(BookSetUtils2.getDisplayName(series));
            }
        }
        return titles;
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final RecyclerView rvContent;
        final ViewPager vpContent;

        ChannelHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_channel_title);
            rvContent = itemView.findViewById(R.id.rv_page_channel);
            vpContent = itemView.findViewById(R.id.vp_page_channel);
        }
    }
}
