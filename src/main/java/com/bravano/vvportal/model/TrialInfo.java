package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * 图书的试用设置
 */
public class TrialInfo implements Serializable {
    public int productId;
    public int companyId;
    public int frontView;
    public int searchTrialCount;
    public int contentTrialCount;
    public String identifier;
    public int useType;
    public int useTime;
    public long useStartTime;
    public long useEndTime;

    public TrialInfo(int productId, int companyId, int frontView, int searchTrialCount, int contentTrialCount, String identifier, int useType, int useTime, long useStartTime, long useEndTime) {
        this.productId = productId;
        this.companyId = companyId;
        this.frontView = frontView;
        this.searchTrialCount = searchTrialCount;
        this.contentTrialCount = contentTrialCount;
        this.identifier = identifier;
        this.useType = useType;
        this.useTime = useTime;
        this.useStartTime = useStartTime;
        this.useEndTime = useEndTime;
    }
}
