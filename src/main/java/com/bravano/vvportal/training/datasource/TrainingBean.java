package com.bravano.vvportal.training.datasource;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookset.DateFormats;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 机构的培训：名称、所属班级、封面、起止时间（秒）；memberId、enterpriseId 在本地设置
 */
public class TrainingBean implements MultiItemEntity, Serializable {
    private int trainingId;
    private int enterpriseId;
    private String trainingName;
    private String groupName;
    private String trainingCover;
    private long startTime;
    private long endTime;
    private int memberId;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getTrainingName() {
        return trainingName;
    }

    public String getGroupName() {
        return groupName;
    }

    // 有封面的用带图的行
    public boolean isImg() {
        return !TextUtils.isEmpty(trainingCover);
    }

    @Override
    public int getItemType() {
        return isImg() ? 1 : 2;
    }

    // 相对地址接在文件服务器地址后
    public String getRealCoverUrl() {
        return trainingCover.startsWith("http") ? trainingCover : BaseApplication.instance.appConfig.baseUrl + "/" + trainingCover;
    }

    public String getDateStr() {
        if (startTime == 0 || endTime == 0) return "";
        return DateFormats.getDateFormat().format(new Date(startTime * 1000)) + " ~ " + DateFormats.getDateFormat().format(new Date(endTime * 1000));
    }

    /**
     * 状态标签：文字资源与颜色（未开始、进行中、已结束），没有起止时间时为 null
     */
    public Pair<Integer, Integer> getFlagTextColor() {
        if (startTime == 0 || endTime == 0) return null;
        long now = System.currentTimeMillis() / 1000;
        int text = now < startTime ? R.string.training_not_started : now > endTime ? R.string.training_finished : R.string.training_ongoing;
        int color = now > endTime ? R.color.c_999999 : R.color.blue;
        return new Pair<>(text, ContextCompat.getColor(BaseApplication.instance, color));
    }
}
