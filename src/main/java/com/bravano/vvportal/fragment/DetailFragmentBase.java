package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syvevik.awBs2e4.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.database.dao.ContentDao;
import com.bravano.vvportal.database.helper.connection.BookDbManager;
import com.bravano.vvportal.database.helper.connection.DbConnectionManager;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.loader.BookDetailWorker;
import com.bravano.vvportal.loader.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetailModel;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.BookItem2;
import com.bravano.vvportal.parser.ApiCallback;
import com.bravano.vvportal.parser.ApiRequests;

import java.util.Map;

/**
 * 图书、课程详情：先显示传入的书名与封面和库里的图书（价格、阅读/购买按钮），再向服务器取详情（作者、标签、大小、简介、购买期限）
 */
public abstract class DetailFragmentBase extends ScreenFragment {
    protected BookListener bookListener;
    protected SeriesListener seriesListener;
    protected CategoryListener categoryListener;
    private String detailTag;
    private BookItem book;

    private final BroadcastReceiver detailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("detail_success" + detailTag).equals(intent.getAction()) && getView() != null) {
                showDetail((BookDetailModel) intent.getSerializableExtra("KEY_WORKER_DATA"));
            }
        }
    };

    protected static Bundle detailArgs(int bookId, int bookType, String bookName, String bookCover, long idDate) {
        Bundle args = new Bundle();
        args.putInt("KEY_BOOK_ID", bookId);
        args.putInt("KEY_BOOK_TYPE", bookType);
        args.putString("KEY_BOOK_NAME", bookName);
        args.putString("KEY_BOOK_COVER", bookCover);
        args.putLong("KEY_ID_DATE", idDate);
        return args;
    }

    public void setListeners(BookListener bookListener, SeriesListener seriesListener, CategoryListener categoryListener, FragmentListener fragmentListener) {
        this.bookListener = bookListener;
        this.seriesListener = seriesListener;
        this.categoryListener = categoryListener;
        setListener(fragmentListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_BOOK_NAME");
    }

    @Override
    protected void bindContent(View root) {
        detailTag = getClass().getSimpleName() + getArguments().getLong("KEY_ID_DATE");
        BroadcastHelper.registerReceiver(detailReceiver, new IntentFilter("detail_success" + detailTag));
        ImageLoader2.loadCover(root.findViewById(R.id.iv_detail_cover), getArguments().getString("KEY_BOOK_COVER"), getArguments().getInt("KEY_BOOK_TYPE"));
        try {
            book = ContentDao.getInstance().loadBookById(BookDbManager.getInstance().openDatabase(), DbConnectionManager.getInstance().openDatabase(),
                    getArguments().getInt("KEY_BOOK_ID"));
        } finally {
            BookDbManager.getInstance().closeDatabase();
            DbConnectionManager.getInstance().closeDatabase();
        }
        if (book != null) {
            showBook(root);
            requestDetail();
        }
    }

    private void showBook(View root) {
        BookSetUtils2.setBuyButtons(book, root.findViewById(R.id.tv_detail_original_price), root.findViewById(R.id.tv_detail_price));
        BookItem2 user = BaseApplication.instance.getCurrentUser();
        ImageView ivAction = root.findViewById(R.id.iv_detail_action);
        int actionType = BookSetUtils2.setActionButton(user == null || user.isGuest(), book, ivAction, false);
        ivAction.setOnClickListener(v -> bookListener.onBookAction(book, actionType));
    }

    // 详情应答交给 BookDetailWorker 解析存库，它再发 detail_success + 本页标签
    private void requestDetail() {
        BaseApplication.instance.executor.execute(() -> {
            try {
                ApiRequests.requestBook(false, book.companyId, book.companyIdentifier, book.identifier, book.id, null, new ApiCallback() {
                    @Override
                    public void onSuccess(String body, Map<String, String> params) {
                        BookDetailWorker.loadBookAsync(detailTag, book.id, body, book.type, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.log(e);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });
    }

    private void showDetail(BookDetailModel model) {
        View root = requireView();
        BookSetUtils2.setBookTypeText(root.findViewById(R.id.tv_detail_type), model, getResources());
        BookSetUtils2.checkInfoViews(root.findViewById(R.id.tv_detail_read_info), root.findViewById(R.id.tv_detail_intro),
                root.findViewById(R.id.tv_detail_file_size), root.findViewById(R.id.tv_detail_author), root.findViewById(R.id.tv_detail_tag),
                root.findViewById(R.id.tv_detail_purchase), model, getResources());
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(detailReceiver);
        super.onDestroyView();
    }
}
