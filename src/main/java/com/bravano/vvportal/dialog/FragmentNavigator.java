/*
 * Opens app screens as fragments stacked into a container view chosen by the caller, each through
 * one FragmentTransaction built by one of three animation helpers and committed at once. Most show
 * methods pair a tag with a fresh fragment, hand the caller's listeners to it, record the add on
 * the back stack and return the tag so the caller can later find, refresh or remove that screen.
 * Tags either end with the current time in milliseconds, letting several copies of a screen
 * coexist, or are fixed or supplied by the caller, in which case an existing fragment under that
 * tag stops a new one being added. refreshFragments later walks saved tags to set listeners again
 * on fragments the show methods created, while popAllBackStack, popRecharge and removeFragment
 * take screens away.
 */
package com.bravano.vvportal.dialog;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.PurchaseRecordFragment;
import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.coursecard.bean.CourseCardBean;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.course.ui.card.CourseSelectFragment;
import com.bravano.vvportal.fragment.AccountFragment;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CategoryDetailFragment;
import com.bravano.vvportal.fragment.ChannelFragment;
import com.bravano.vvportal.fragment.ClassroomFragment;
import com.bravano.vvportal.fragment.DetailFragmentBase;
import com.bravano.vvportal.fragment.EditInfoFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.MoreBookFragment;
import com.bravano.vvportal.fragment.NoteListFragment;
import com.bravano.vvportal.fragment.OptionFragment;
import com.bravano.vvportal.fragment.PagedFragment;
import com.bravano.vvportal.fragment.PurchaseListFragment;
import com.bravano.vvportal.fragment.QuestionFragment;
import com.bravano.vvportal.fragment.SearchFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.SeriesMoreBtnFragment;
import com.bravano.vvportal.fragment.ShelfFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.ToggleFragment;
import com.bravano.vvportal.fragment.WebUrlDetailFragment;
import com.bravano.vvportal.listener.BookActionHandler;
import com.bravano.vvportal.listener.BookListener;
import com.bravano.vvportal.listener.CategoryListener;
import com.bravano.vvportal.listener.ChannelCallback;
import com.bravano.vvportal.listener.FilterListener;
import com.bravano.vvportal.listener.FragmentListener;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.listener.SeriesListener;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.model.BookGroup;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.training.TrainingDetailFragment;
import com.bravano.vvportal.training.TrainingMoreFragment;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.ArrayList;

/**
 * FragmentTransaction封装 显示fragment
 */

public class FragmentNavigator {
    /**
     * Begins a transaction whose enter, exit, pop-enter and pop-exit slots get the slide-right
     * pair, so going back plays the same in and out resources as going forward. It uses view
     * animations from R.anim, while the other two helpers use property animators from R.animator.
     * Nothing is staged yet; the caller must add operations and commit.
     */
    public static FragmentTransaction slideRightTransaction(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_right_out,
                R.anim.slide_right_in,
                R.anim.slide_right_out);
        return fragmentTransaction;
    }

    /**
     * Same four-slot pattern as slideRightTransaction with the bottom-slide animators; the
     * returned transaction is empty until the caller adds to it and commits it.
     */
    public static FragmentTransaction slideBottomTransaction(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_bot_in,
                R.animator.slide_bot_out,
                R.animator.slide_bot_in,
                R.animator.slide_bot_out);
        return fragmentTransaction;
    }

    /**
     * Fade transaction used by almost every show method here. Because pop-enter and pop-exit reuse
     * the same fade resources, pressing Back fades the top screen out the same way it faded in.
     */
    public static FragmentTransaction alphaTransaction(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.alpha_in,
                R.animator.alpha_out,
                R.animator.alpha_in,
                R.animator.alpha_out);
        return fragmentTransaction;
    }

    /**
     * Reads the count once and requests one pop per entry, e.g. 3 entries give 3 popBackStack
     * calls. Since each popBackStack call is only queued, the count does not drop inside the loop,
     * and taking it once keeps the loop to exactly that many requests. With 0 entries nothing is
     * requested.
     */
    public static void popAllBackStack(FragmentManager fragmentManager) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount != 0) {
            for (int i = 0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Adds a new secondary channel page on top of the container. idDate goes both into the
     * fragment and into the tag, so fragment and caller share one key, and the returned tag is
     * what refreshFragments needs later to reach this instance again.
     */
    public static String showSecondaryChannel(FragmentManager fragmentManager,
                                              int parentId,
                                              int id,
                                              int viewMode,
                                              int layout,
                                              FragmentListener fragmentListener,
                                              BookActionHandler bookActionHandler,
                                              CategoryListener categoryListener,
                                              FilterListener filterListener,
                                              ItemActionListener itemActionListener,
                                              ChannelFragment.ChannelListener channelCallback,
                                              ChannelCallback parentCallback,
                                              boolean fromView,
                                              int parentViewMode) {
        // The millisecond timestamp keeps tags apart between calls, e.g. a value of 12345 gives
        // "FRAG_SECONDARY_CHANNEL12345"; two calls within the same millisecond produce the same
        // tag.
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_SECONDARY_CHANNEL" + idDate;

        // Only this method lets the caller pick the animation: fromView true slides in from the
        // right, false fades in.
        FragmentTransaction fragmentTransaction = fromView ? slideRightTransaction(fragmentManager) : alphaTransaction(fragmentManager);

        ChannelFragment channelFragment = ChannelFragment.newInstance(idDate, parentId, id, viewMode, parentViewMode);
        channelFragment.setListeners(fragmentListener, bookActionHandler, categoryListener, filterListener, channelCallback, itemActionListener, parentCallback);

        // addToBackStack(null) records an unnamed entry, so Back undoes this add and plays the pop
        // animations. Staging it before or after add makes no difference, because nothing reaches
        // the manager until commit.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, channelFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Builds the page through CourseDetailFragment but holds it as DetailFragmentBase, so the same
     * four-listener setListeners used for book details covers it. Unlike showBookDetail it
     * forwards no flag.
     */
    public static String showCourseDetail(FragmentManager fragmentManager,
                                          int bookId,
                                          int bookType,
                                          String bookName,
                                          String bookCover,
                                          int layout,
                                          BookListener bookListener,
                                          SeriesListener seriesListener,
                                          CategoryListener categoryListener,
                                          FragmentListener fragmentListener) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_COURSE_DETAIL" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);

        DetailFragmentBase detailFragmentBase = CourseDetailFragment.newInstance(bookId,
                bookType,
                bookName,
                bookCover,
                idDate);
        detailFragmentBase.setListeners(bookListener, seriesListener, categoryListener, fragmentListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, detailFragmentBase, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Same steps as showCourseDetail, plus flag forwarded to BookDetailFragment.newInstance.
     * refreshFragments later resets listeners on BookDetailFragment instances found under tags
     * like the one returned here.
     */
    public static String showBookDetail(FragmentManager fragmentManager,
                                        int bookId,
                                        int bookType,
                                        String bookName,
                                        String bookCover,
                                        int layout,
                                        BookListener bookListener,
                                        SeriesListener seriesListener,
                                        CategoryListener categoryListener,
                                        FragmentListener fragmentListener,
                                        int flag) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_BOOK_DETAIL" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        DetailFragmentBase detailFragmentBase = BookDetailFragment.newInstance(bookId,
                bookType,
                bookName,
                bookCover,
                idDate,
                flag);
        detailFragmentBase.setListeners(bookListener, seriesListener, categoryListener, fragmentListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, detailFragmentBase, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Takes no listeners, so nothing is set after creation and refreshFragments has no branch for
     * this type; the two boolean flags pass straight into newInstance.
     */
    public static String showSpecialDetail(FragmentManager fragmentManager, int bookId, int bookType, String bookName, String bookCover, int layout, boolean fromWebBook, boolean fromHuawei) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_SPECIAL_DETAIL" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);

        SpecialDetailFragment detailFragmentBase = SpecialDetailFragment.newInstance(bookId, bookType, bookName, bookCover, idDate, fromWebBook, fromHuawei);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, detailFragmentBase, tag);
        fragmentTransaction.commit();
        return tag;
    }

    public static String showCategoryDetail(FragmentManager fragmentManager,
                                            int layout,
                                            BookGroup group,
                                            FragmentListener fragmentListener,
                                            BookActionHandler bookActionHandler,
                                            BookListener bookListener,
                                            Channel channel) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_CATEGORY_DETAIL" + idDate;

        // The fragment is created before the transaction begins; the order is harmless since the
        // manager sees nothing until commit.
        CategoryDetailFragment categoryDetailFragment = CategoryDetailFragment.newInstance(group, idDate, channel);
        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);

        // Listener order here is handler, fragment listener, book listener, matching the
        // CategoryDetailFragment branch in refreshFragments.
        categoryDetailFragment.setListeners(bookActionHandler, fragmentListener, bookListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, categoryDetailFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Timestamp-tagged page with no listeners. Here fromView is only forwarded to the fragment and
     * does not choose the animation, unlike in showSecondaryChannel.
     */
    public static String showMoreColumn(FragmentManager fragmentManager, int layout, Channel channel, boolean fromView) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_MORE_COLUMN" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        SeriesMoreBtnFragment seriesMoreBtnFragment = SeriesMoreBtnFragment.newInstance(idDate, channel, fromView);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, seriesMoreBtnFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * The fixed tag makes this a single-instance screen: if a fragment already holds the tag,
     * nothing is added, its listener is left as it was, and the same tag is still returned.
     * newInstance(true) marks this entry point apart from showActivate, which passes false.
     */
    public static String showIndependentActivate(FragmentManager fragmentManager, int layout, FragmentListener fragmentListener) {
        String tag = "FRAG_INDEPENDENT_ACTIVATE";
        // The cast requires that this tag is only ever used for ActivateFragment; any other
        // fragment type under it throws ClassCastException.
        ActivateFragment activateFragment = (ActivateFragment) fragmentManager.findFragmentByTag(tag);
        // findFragmentByTag only sees transactions already executed, and commit schedules rather
        // than runs the add, so a second call made before the first commit runs also finds
        // nothing.
        if (activateFragment == null) {
            activateFragment = ActivateFragment.newInstance(true);
            activateFragment.setListener(fragmentListener);
            FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(layout, activateFragment, tag);
            fragmentTransaction.commit();
        }
        return tag;
    }

    /**
     * Single-instance page under a fixed tag. When it already exists, the channel, series, flag
     * and listeners passed to this call are ignored and only the tag is returned.
     */
    public static String showWebUrlDetail(FragmentManager fragmentManager, int layout, FragmentListener fragmentListener, ItemActionListener itemActionListener, Channel channel, Series series, boolean fromAudioPlayer) {
        String tag = "FRAG_WEB_URL_DETAIL";
        WebUrlDetailFragment webUrlDetailFragment = (WebUrlDetailFragment) fragmentManager.findFragmentByTag(tag);
        if (webUrlDetailFragment == null) {
            webUrlDetailFragment = WebUrlDetailFragment.newInstance(channel, series, fromAudioPlayer);
            webUrlDetailFragment.setListeners(fragmentListener, itemActionListener);
            FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(layout, webUrlDetailFragment, tag);
            fragmentTransaction.commit();
        }
        return tag;
    }

    /**
     * Every argument other than the manager, container and listeners goes into newInstance
     * together with idDate. Listeners are set in the order book, series, fragment, which is the
     * order refreshFragments also uses for MoreBookFragment.
     */
    public static String showMoreBook(FragmentManager fragmentManager,
                                      int bookId,
                                      String bookName,
                                      int parentId,
                                      String parentName,
                                      int bookType,
                                      String parentCategoryOBJTree,
                                      int layout,
                                      SeriesListener seriesListener,
                                      BookListener bookListener,
                                      FragmentListener fragmentListener,
                                      Channel channel) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_MORE_BOOK" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        MoreBookFragment moreBookFragment = MoreBookFragment.newInstance(bookId,
                bookName,
                parentId,
                parentName,
                bookType,
                parentCategoryOBJTree,
                idDate,
                channel);
        moreBookFragment.setListeners(bookListener, seriesListener, fragmentListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, moreBookFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Series listener comes first here, unlike MoreBookFragment; refreshFragments keeps the order
     * of each type, so the two must stay in step when either signature changes.
     */
    public static String showSeriesDetail(FragmentManager fragmentManager,
                                          int bookId,
                                          String bookName,
                                          int bookType,
                                          String bookCover,
                                          String bookDesc,
                                          int layout,
                                          SeriesListener seriesListener,
                                          BookListener bookListener,
                                          FragmentListener fragmentListener) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_SERIES_DETAIL" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        SeriesDetailFragment seriesDetailFragment = SeriesDetailFragment.newInstance(bookId, bookName, bookType, bookCover, bookDesc, idDate);
        seriesDetailFragment.setListeners(seriesListener, bookListener, fragmentListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, seriesDetailFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * Forwards the item and skin mode only. The returned timestamp tag has no matching branch in
     * refreshFragments, because this fragment receives no listeners.
     */
    public static String showCourseContent(FragmentManager fragmentManager, BookItem bookItem, int layout, int viewSkinMode) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_COURSE_CONTENT" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        CourseContentFragment courseContentFragment = CourseContentFragment.newInstance(bookItem, viewSkinMode);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, courseContentFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    /**
     * courseCardBean must be non-null, since three of its fields are read directly; a null throws
     * NullPointerException while building the fragment, before anything is committed.
     */
    public static String showCourseCard(FragmentManager fragmentManager, BookItem bookItem, int layout, CourseCardBean courseCardBean) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_COURSE_CARD" + idDate;

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        CourseSelectFragment courseSelectFragment = CourseSelectFragment.newInstance(bookItem,
                courseCardBean.bookCover,
                courseCardBean.bookRelate,
                courseCardBean.bookChapter);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, courseSelectFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    public static String showTrainingDetail(FragmentManager fragmentManager, TrainingBean trainingBean, int layout) {
        // The tag is the class simple name, the same for every call, and there is no presence
        // check, so repeated calls add several fragments that the one tag cannot tell apart.
        String tag = TrainingDetailFragment.class.getSimpleName();

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        TrainingDetailFragment trainingDetailFragment = TrainingDetailFragment.newInstance(trainingBean);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, trainingDetailFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    public static String showTrainingMore(FragmentManager fragmentManager, String title, int layout) {
        // Same fixed class-name tag pattern as showTrainingDetail; showMyTraining creates the same
        // fragment type but under a caller tag with a presence check.
        String tag = TrainingMoreFragment.class.getSimpleName();

        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        TrainingMoreFragment trainingMoreFragment = TrainingMoreFragment.newInstance(title);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, trainingMoreFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    public static String showSearch(FragmentManager fragmentManager, String key, int layout, SeriesListener seriesListener, int from) {
        long idDate = System.currentTimeMillis();
        String tag = "FRAG_SEARCH" + idDate;

        // The tag itself is also passed to SearchFragment, so the fragment knows the key it was
        // added under.
        SearchFragment searchFragment = SearchFragment.newInstance(key, idDate, tag, from);
        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        searchFragment.setListener(seriesListener);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, searchFragment, tag);
        fragmentTransaction.commit();
        return tag;
    }

    public static void showRecharge(FragmentManager fragmentManager, int layout) {
        // The transaction is begun before the presence check; when a recharge fragment already
        // exists it is never committed and so has no effect.
        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);

        // This fixed tag is shared with popRecharge, which looks for the same fragment before
        // popping.
        String tag = "FRAG_RECHARGE";
        RechargeFragment rechargeFragment = (RechargeFragment) fragmentManager.findFragmentByTag(tag);
        if (rechargeFragment == null) {
            rechargeFragment = RechargeFragment.newInstance();

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(layout, rechargeFragment, tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Default entry that always passes webOnly as false.
     */
    public static void showFragmentIfAbsentDefault(FragmentManager fragmentManager, int channelId, String addTag, int layout) {
        showFragmentIfAbsent(fragmentManager, channelId, addTag, layout, false);
    }

    /**
     * Adds a PagedFragment under the caller's tag only when that tag is free. No back stack entry
     * is recorded, so Back does not remove it; removeFragment with the same tag is the shown way
     * to take it off.
     */
    public static void showFragmentIfAbsent(FragmentManager fragmentManager, int channelId, String addTag, int layout, boolean webOnly) {
        if (fragmentManager.findFragmentByTag(addTag) == null) {
            PagedFragment pagedFragment = PagedFragment.newInstance(channelId, webOnly);
            FragmentTransaction fragmentTransaction = slideRightTransaction(fragmentManager);
            fragmentTransaction.add(layout, pagedFragment, addTag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Shared path for screens under caller tags: fade, unnamed back stack entry, add, commit. It
     * always adds, so each caller runs its own presence check first.
     */
    private static void addFragment(FragmentManager fragmentManager, Fragment fragment, String addTag, int layout) {
        FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(layout, fragment, addTag);
        fragmentTransaction.commit();
    }

    /**
     * Removes the tagged fragment in a plain transaction with no back stack entry, using the
     * slide-right exit animation. An unknown tag is a no-op.
     */
    public static void removeFragment(FragmentManager fragmentManager, String removeTag) {
        Fragment fragment = fragmentManager.findFragmentByTag(removeTag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = slideRightTransaction(fragmentManager);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Unlike showFragmentIfAbsent, this path uses the one-argument newInstance, fades in and
     * records a back stack entry, so Back removes it.
     */
    public static void showPagedFragment(FragmentManager fragmentManager, String tag, int layout, int channelId) {
        PagedFragment pagedFragment = (PagedFragment) fragmentManager.findFragmentByTag(tag);
        if (pagedFragment == null) {
            pagedFragment = PagedFragment.newInstance(channelId);
            addFragment(fragmentManager, pagedFragment, tag, layout);
        }
    }

    /**
     * Callback and listener are set only on a new instance; if the tag already holds a fragment,
     * its earlier callback and listener stay.
     */
    public static void showEditInfo(FragmentManager fragmentManager, String tag, EditInfoFragment.EditInfoCallback editInfoCallback, FragmentListener fragmentListener, int layout) {
        EditInfoFragment editInfoFragment = (EditInfoFragment) fragmentManager.findFragmentByTag(tag);
        if (editInfoFragment == null) {
            editInfoFragment = EditInfoFragment.newInstance();
            editInfoFragment.setCallback(editInfoCallback);
            editInfoFragment.setListener(fragmentListener);
            addFragment(fragmentManager, editInfoFragment, tag, layout);
        }
    }

    /**
     * Same presence-check pattern as showEditInfo, with a question callback and a fragment
     * listener attached only on creation.
     */
    public static void showQuestion(FragmentManager fragmentManager, String tag, QuestionFragment.QuestionListener questionListener, FragmentListener fragmentListener, int layout) {
        QuestionFragment questionFragment = (QuestionFragment) fragmentManager.findFragmentByTag(tag);
        if (questionFragment == null) {
            questionFragment = QuestionFragment.newInstance();
            questionFragment.setCallback(questionListener);
            questionFragment.setListener(fragmentListener);
            addFragment(fragmentManager, questionFragment, tag, layout);
        }
    }

    /**
     * Listener attached only when a new AccountFragment is created; an existing one under the tag
     * is left untouched.
     */
    public static void showAccount(FragmentManager fragmentManager, String tag, FragmentListener fragmentListener, int layout) {
        AccountFragment accountFragment = (AccountFragment) fragmentManager.findFragmentByTag(tag);
        if (accountFragment == null) {
            accountFragment = AccountFragment.newInstance();
            accountFragment.setListener(fragmentListener);
            addFragment(fragmentManager, accountFragment, tag, layout);
        }
    }

    // 登录页、绑定手机号页：返回栈记录以标签为名，登录成功时连同其上的页一起退出
    public static void showLogin(FragmentManager fragmentManager, String tag, Fragment fragment, int layout) {
        // The caller builds the fragment; if the tag is already in use that fragment is simply
        // dropped. Unlike addFragment, the back stack entry is named with the tag, so
        // FragmentManager can pop back to it by name.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.add(layout, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * newInstance(false, isBox) separates this caller-tagged message page from
     * showIndependentMessage, which passes true and false under its own fixed tag.
     */
    public static void showMessage(FragmentManager fragmentManager, String tag, boolean isBox, FragmentListener fragmentListener, int layout) {
        MessageFragment messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(tag);
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance(false, isBox);
            messageFragment.setListener(fragmentListener);
            addFragment(fragmentManager, messageFragment, tag, layout);
        }
    }

    /**
     * Presence check then addFragment; no listeners are attached.
     */
    public static void showBabyInfoChange(FragmentManager fragmentManager, String tag, int layout) {
        BabyInfoChangeFragment babyInfoChangeFragment = (BabyInfoChangeFragment) fragmentManager.findFragmentByTag(tag);
        if (babyInfoChangeFragment == null) {
            babyInfoChangeFragment = BabyInfoChangeFragment.newInstance();
            addFragment(fragmentManager, babyInfoChangeFragment, tag, layout);
        }
    }

    /**
     * Same presence-check pattern with no listeners.
     */
    public static void showClassroom(FragmentManager fragmentManager, String tag, int layout) {
        ClassroomFragment classroomFragment = (ClassroomFragment) fragmentManager.findFragmentByTag(tag);
        if (classroomFragment == null) {
            classroomFragment = ClassroomFragment.newInstance();
            addFragment(fragmentManager, classroomFragment, tag, layout);
        }
    }

    /**
     * Skips the typed cast, since it only needs to know whether the tag is taken.
     */
    public static void showPurchaseList(FragmentManager fragmentManager, String tag, int layout) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            addFragment(fragmentManager, PurchaseListFragment.newInstance(), tag, layout);
        }
    }

    /**
     * Same untyped presence check as showPurchaseList.
     */
    public static void showNoteList(FragmentManager fragmentManager, String tag, int layout) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            addFragment(fragmentManager, NoteListFragment.newInstance(), tag, layout);
        }
    }

    // 一件商品的全部购买记录
    public static void showPurchaseRecord(FragmentManager fragmentManager, int productId, int productType, int layout) {
        // The fixed tag is not checked first, so each call adds another record page under the same
        // tag and its own back stack entry.
        addFragment(fragmentManager, PurchaseRecordFragment.newInstance(productId, productType, 0, Integer.MAX_VALUE, false), "FRAG_PURCHASE_RECORD", layout);
    }

    /**
     * Fixed-tag, single-instance message page that returns its tag; an existing instance keeps its
     * earlier listener until refreshFragments resets it.
     */
    public static String showIndependentMessage(FragmentManager fragmentManager, int layout, FragmentListener fragmentListener) {
        String tag = "FRAG_INDEPENDENT_MESSAGE";
        MessageFragment messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(tag);
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance(true, false);
            messageFragment.setListener(fragmentListener);
            FragmentTransaction fragmentTransaction = alphaTransaction(fragmentManager);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(layout, messageFragment, tag);
            fragmentTransaction.commit();
        }
        return tag;
    }

    /**
     * Caller-tagged counterpart of showIndependentActivate, passing false to newInstance and going
     * through addFragment.
     */
    public static void showActivate(FragmentManager fragmentManager, String tag, FragmentListener fragmentListener, int layout) {
        ActivateFragment activateFragment = (ActivateFragment) fragmentManager.findFragmentByTag(tag);
        if (activateFragment == null) {
            activateFragment = ActivateFragment.newInstance(false);
            activateFragment.setListener(fragmentListener);
            addFragment(fragmentManager, activateFragment, tag, layout);
        }
    }

    /**
     * Listener attached only on creation.
     */
    public static void showFavorite(FragmentManager fragmentManager, String tag, FragmentListener fragmentListener, int layout) {
        FavoriteFragment favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag(tag);
        if (favoriteFragment == null) {
            favoriteFragment = FavoriteFragment.newInstance();
            favoriteFragment.setListener(fragmentListener);
            addFragment(fragmentManager, favoriteFragment, tag, layout);
        }
    }

    /**
     * Listener attached only on creation.
     */
    public static void showShelf(FragmentManager fragmentManager, String tag, FragmentListener fragmentListener, int layout) {
        ShelfFragment shelfFragment = (ShelfFragment) fragmentManager.findFragmentByTag(tag);
        if (shelfFragment == null) {
            shelfFragment = ShelfFragment.newInstance();
            shelfFragment.setListener(fragmentListener);
            addFragment(fragmentManager, shelfFragment, tag, layout);
        }
    }

    public static void showMyTraining(FragmentManager fragmentManager, String tag, int layout) {
        TrainingMoreFragment trainingMoreFragment = (TrainingMoreFragment) fragmentManager.findFragmentByTag(tag);
        if (trainingMoreFragment == null) {
            // The title comes from a string resource through BaseApplication.instance, which must
            // already be set when this runs, or a NullPointerException follows.
            trainingMoreFragment = TrainingMoreFragment.newInstance(BaseApplication.instance.getString(R.string.my_training));
            addFragment(fragmentManager, trainingMoreFragment, tag, layout);
        }
    }

    /**
     * Listener attached only on creation, as in the other caller-tagged show methods.
     */
    public static void showOption(FragmentManager fragmentManager, String tag, FragmentListener l, int layout) {
        OptionFragment optionFragment = (OptionFragment) fragmentManager.findFragmentByTag(tag);
        if (optionFragment == null) {
            optionFragment = OptionFragment.newInstance();
            optionFragment.setListener(l);
            addFragment(fragmentManager, optionFragment, tag, layout);
        }
    }

    public static void popRecharge(FragmentManager fragmentManager) {
        String tag = "FRAG_RECHARGE";
        RechargeFragment rechargeFragment = (RechargeFragment) fragmentManager.findFragmentByTag(tag);
        // Finding the recharge fragment only decides whether to pop; popBackStack then queues a
        // pop of whichever entry is on top at that moment.
        if (rechargeFragment != null) fragmentManager.popBackStack();
    }

    /**
     * isYun is used only when a new fragment is created; an existing one under the tag keeps its
     * earlier state and listener.
     */
    public static void showToggle(FragmentManager fragmentManager, String tag, boolean isYun, FragmentListener fragmentListener, int layout) {
        ToggleFragment toggleFragment = (ToggleFragment) fragmentManager.findFragmentByTag(tag);
        if (toggleFragment == null) {
            toggleFragment = ToggleFragment.newInstance(isYun);
            toggleFragment.setListener(fragmentListener);
            addFragment(fragmentManager, toggleFragment, tag, layout);
        }
    }

    /**
     * Listener attached only on creation.
     */
    public static void showPromo(FragmentManager fragmentManager, String tag, FragmentListener fragmentListener, int layout) {
        PromoFragment promoFragment = (PromoFragment) fragmentManager.findFragmentByTag(tag);
        if (promoFragment == null) {
            promoFragment = PromoFragment.newInstance();
            promoFragment.setListener(fragmentListener);
            addFragment(fragmentManager, promoFragment, tag, layout);
        }
    }

    /**
     * Sets listeners again on the fragments found under the given tags, handing each type the same
     * listeners, in the same order, that its show method passes on creation. Types without a
     * branch, and tags with no fragment, are left unchanged.
     */
    public static void refreshFragments(FragmentManager fragmentManager, ArrayList<String> tags, BookListener bookListener, CategoryListener categoryListener, SeriesListener seriesListener, FragmentListener fragmentListener, BookActionHandler bookActionHandler, FilterListener filterListener, ItemActionListener itemActionListener, ChannelFragment.ChannelListener channelListener, ChannelCallback parentCallback) {
        // The size is read once; tags must be non-null, or size() throws NullPointerException.
        for (int i = 0, tagsSize = tags.size(); i < tagsSize; i++) {
            String tag = tags.get(i);
            // Null and empty entries are skipped, so a list with gaps is accepted.
            if (!TextUtils.isEmpty(tag)) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    // The first matching instanceof wins, so if one listed type extends another,
                    // the earlier branch handles it and later branches are never reached for that
                    // fragment.
                    if (fragment instanceof MoreBookFragment) {
                        ((MoreBookFragment) fragment).setListeners(bookListener, seriesListener, fragmentListener);
                    } else if (fragment instanceof SeriesDetailFragment) {
                        ((SeriesDetailFragment) fragment).setListeners(seriesListener, bookListener, fragmentListener);
                    } else if (fragment instanceof BookDetailFragment) {
                        ((DetailFragmentBase) fragment).setListeners(bookListener, seriesListener, categoryListener, fragmentListener);
                    } else if (fragment instanceof SearchFragment) {
                        ((SearchFragment) fragment).setListener(seriesListener);
                    } else if (fragment instanceof MessageFragment) {
                        ((MessageFragment) fragment).setListener(fragmentListener);
                    } else if (fragment instanceof CategoryDetailFragment) {
                        ((CategoryDetailFragment) fragment).setListeners(bookActionHandler, fragmentListener, bookListener);
                    } else if (fragment instanceof ChannelFragment) {
                        ((ChannelFragment) fragment).setListeners(fragmentListener, bookActionHandler, categoryListener, filterListener, channelListener, itemActionListener, parentCallback);
                    } else if (fragment instanceof ActivateFragment) {
                        ((ActivateFragment) fragment).setListener(fragmentListener);
                    } else if (fragment instanceof WebUrlDetailFragment) {
                        ((WebUrlDetailFragment) fragment).setListeners(fragmentListener, itemActionListener);
                    }
                }
            }
        }
    }
}
