package com.bravano.vvportal.datasource.bean;

import java.util.List;

/**
 * 用户所属的机构；selected 为 1 的是当前查看的机构
 */
public class OrgBean {
    private int orgId;
    private int enterpriseId;
    private String displayName;
    private int memberId;
    private int selected;
    // 用户在该机构所属的部门
    private List<String> departments;

    public int getOrgId() {
        return orgId;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getDisplayName() {
        return displayName;
    }

    // 服务器没给名称时以机构号显示
    public void initDisplayName() {
        displayName = String.valueOf(orgId);
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
