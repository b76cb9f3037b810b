package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.helper.connection.EntityTable;
import com.bravano.vvportal.datasource.bean.OrgBean;

import java.util.List;

/**
 * 用户所属的机构
 */
public class OrgDao {
    private final EntityTable<OrgBean> table;

    public OrgDao(EntityTable<OrgBean> table) {
        this.table = table;
    }

    public List<OrgBean> getOrgList(int memberId) {
        return table.query("memberId =?", memberId);
    }

    public void deleteByMember(int memberId) {
        table.delete("memberId =?", memberId);
    }

    public OrgBean getSelectedOrg(int memberId) {
        return table.first("memberId =? AND selected = 1", memberId);
    }

    public void insertAll(List<OrgBean> list) {
        table.insertAll(list);
    }
}
