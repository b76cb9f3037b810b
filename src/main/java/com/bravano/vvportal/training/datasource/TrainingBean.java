package com.bravano.vvportal.training.datasource;

/**
 * 机构的培训；memberId、enterpriseId 在本地设置
 */
public class TrainingBean {
    private int trainingId;
    private int enterpriseId;
    private String trainingName;
    private String trainingCover;
    private int memberId;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
