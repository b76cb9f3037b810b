/*
 * Binds TrainingBean items into a multi-type list that uses two layouts: item type 1 uses the
 * layout with a cover image, and type 2 uses the text-only layout. convert fills the group name,
 * training name and date for either type. It loads a cover only when the layout has one and the
 * item reports an image. It then sets a flag label from the text and colour pair supplied by the
 * bean.
 */
package com.bravano.vvportal.training;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;

import cn.syvevik.awBs2e4.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ruffian.library.widget.RTextView;
import com.ruffian.library.widget.helper.RTextViewHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.training.datasource.TrainingBean;

import java.util.List;

public class TrainingMoreAdapter extends BaseMultiItemQuickAdapter<TrainingBean, BaseViewHolder> {

    public TrainingMoreAdapter(List<TrainingBean> data) {
        super(data);
        addItemType(1, R.layout.holder_training_item_img);
        addItemType(2, R.layout.holder_training_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TrainingBean item) {
        ImageView ivCover = helper.getView(R.id.iv_cover);
        // The text-only layout can give a null cover view, so the load depends on both the view
        // and isImg().
        if (ivCover != null && item.isImg()) {
            ImageLoader2.loadImage(ivCover, ivCover, item.getRealCoverUrl());
        }
        helper.setText(R.id.tv_training_class, item.getGroupName());
        helper.setText(R.id.tv_training_name, item.getTrainingName());
        helper.setText(R.id.tv_training_time, item.getDateStr());

        RTextView tvFlag = helper.getView(R.id.tv_flag);
        RTextViewHelper flagHelper = tvFlag.getHelper();
        Pair<Integer, Integer> data = item.getFlagTextColor();
        // The pair's first value is given to setText as an int, so it is read as a string resource
        // id, and the second is the normal text colour. If any part is null, the flag keeps
        // whatever text and colour it showed before.
        if (data != null && data.first != null && data.second != null) {
            tvFlag.setText(data.first);
            flagHelper.setTextColorNormal(data.second);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }
}
