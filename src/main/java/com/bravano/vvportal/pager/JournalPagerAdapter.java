/*
 * Shows one journal entry per ViewPager page. Each page has a cover image, a title, and a source,
 * a time and a read count that each appear only when their flag allows. The summary is cut to the
 * visible height once layout has run. The whole page is clickable, and the ClassroomInfo in its
 * tag is passed to onJournalClick. POSITION_NONE rebuilds all pages after setJournals.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.bookset.BookSetUtils2;
import com.bravano.vvportal.bookset.DateFormats;
import com.bravano.vvportal.bookset.GroupViewUtils;
import com.bravano.vvportal.dialog.DisplayUtils;
import com.bravano.vvportal.dialog.TextViewUtils;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.ItemActionListener;
import com.bravano.vvportal.model.ClassroomInfo;

import java.util.ArrayList;

public class JournalPagerAdapter extends PagerAdapter implements
        View.OnClickListener {

    private ArrayList<ClassroomInfo> journals;

    private final LayoutInflater inflater;

    private final ItemActionListener listener;

    public JournalPagerAdapter(Activity activity,
                               ItemActionListener listener,
                               ArrayList<ClassroomInfo> journals) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        // A non-null list is kept, not copied, so setJournals clears and refills the caller's
        // list.
        if (journals == null) {
            this.journals = new ArrayList<>();
        } else {
            this.journals = journals;
        }
    }

    /**
     * webFrom must be non-null. A name longer than 12 characters keeps its first 12 and gets
     * "...": 15 characters become 12 plus the dots, while a 12-character name is left as it is.
     */
    private String getShortAuthor(ClassroomInfo item) {
        String author = item.webFrom;
        int maxLength = 12;
        int authorLength = author.length();
        String shortAuthor = author;
        if (authorLength > maxLength) {
            shortAuthor = author.substring(0, maxLength) + "...";
        }
        return shortAuthor;
    }

    /**
     * Returns the number of journals after the reload, which is 0 for a null or empty input.
     */
    public int setJournals(ArrayList<ClassroomInfo> journals) {
        this.journals.clear();

        if (journals != null && !journals.isEmpty()) {
            this.journals.addAll(journals);
        }

        notifyDataSetChanged();
        return this.journals.size();
    }

    @Override
    public int getCount() {
        return journals.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ClassroomInfo item = journals.get(position);

        View itemView = inflater.inflate(R.layout.layout_journal_item, container, false);

        bindJournal(itemView, item);

        // Clicks are caught on the whole page rather than on a child, and onClick finds the entry
        // through the tag set next.
        itemView.setOnClickListener(this);

        itemView.setTag(item);

        container.addView(itemView);
        return itemView;
    }

    private void bindJournal(View itemView, final ClassroomInfo item) {
        ImageView icon = itemView.findViewById(R.id.iv_journal_item);
        TextView title = itemView.findViewById(R.id.tv_journal_title);
        TextView author = itemView.findViewById(R.id.tv_journal_author);
        TextView time = itemView.findViewById(R.id.tv_journal_time);
        TextView count = itemView.findViewById(R.id.tv_journal_count);
        TextView desc = itemView.findViewById(R.id.tv_journal_desc);
        View gbView = itemView.findViewById(R.id.group_journal_item);
        GroupViewUtils.setupGroupView(gbView);

        loadCover(icon, item);

        TextViewUtils.setTextIfValid(title, item.title);

        // Only the value 1 shows the source; any other value hides the view with GONE, so it takes
        // no space.
        if (item.showSource == 1) {
            TextViewUtils.setTextIfValid(author, getShortAuthor(item));
            author.setVisibility(View.VISIBLE);
        } else {
            author.setVisibility(View.GONE);
        }

        if (item.showTime == 1) {
            String timeStr = DateFormats.getDateFormat().format(item.createTime);
            TextViewUtils.setTextIfValid(time, timeStr);
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }

        // The read count needs both canShowCount() and showRead equal to 1.
        if (item.canShowCount() && item.showRead == 1) {
            String bookCountStr = BookSetUtils2.formatReadCount(item.readCount);
            TextViewUtils.setTextIfValid(count, bookCountStr);
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }

        TextViewUtils.setTextIfValid(desc, item.summary);
        // The view's size and its text Layout exist only after a layout pass, so the cut runs in a
        // global-layout callback.
        desc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int size = (int) desc.getTextSize();
                int wholeWidth = desc.getWidth();
                int wholeHeight = desc.getHeight();
                // The result is used as index 0 for the total text height and index 1 for the line
                // count, measured at the view's width and text size.
                int[] heightAndLines = DisplayUtils.measureTextLines(desc.getContext(), item.summary, size, 0, wholeWidth, false);
                if (heightAndLines[0] > wholeHeight) {
                    // The number of lines that fit is the view height divided by the height of one
                    // line. For example, a measure of 200 px over 10 lines gives 20 px per line,
                    // and a 130 px view fits 130 / 20 = 6 lines under integer division.
                    int maxLineCount = wholeHeight / (heightAndLines[0] / heightAndLines[1]);

                    // getLineEnd gives the character offset where the last fitting line ends. One
                    // character is dropped before "..." is added, so an end of 84 keeps 83
                    // characters.
                    int lastLineEnd = desc.getLayout().getLineEnd(maxLineCount - 1);
                    // An end of 1 or less is skipped, so the subsequence call never gets an empty
                    // or negative range.
                    if (lastLineEnd > 1) {
                        String shortened = item.summary.subSequence(0, lastLineEnd - 1) + "...";
                        desc.setText(shortened);
                    }
                }
                // The listener removes itself after its first run, so the cut happens once per
                // bind and its own setText does not trigger it again.
                desc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void loadCover(ImageView icon, ClassroomInfo item) {
        // A null or empty URL hides the image with GONE, so no space is left for it.
        if (TextUtils.isEmpty(item.journalImgUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(icon, icon, item.journalImgUrl);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void onClick(View view) {
        if (DisplayUtils.isFastClick()) {
            return;
        }

        ClassroomInfo classroomInfo = (ClassroomInfo) view.getTag();
        if (classroomInfo != null) {
            listener.onJournalClick(classroomInfo);
        }
    }

}
