package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.datasource.bean.OrgBean;

import java.util.List;

/**
 * 切换当前机构：选中的记为 selected，存库并更新机构列表
 */
public class OrgPickerDialog extends DialogFragment {

    public static OrgPickerDialog newInstance() {
        return new OrgPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<OrgBean> orgs = BaseApplication.instance.getOrgList().getValue();
        String[] names = new String[orgs.size()];
        for (int i = 0; i < names.length; i++) names[i] = orgs.get(i).getDisplayName();
        return new AlertDialog.Builder(requireContext()).setItems(names, (dialog, which) -> {
            for (int i = 0; i < orgs.size(); i++) orgs.get(i).setSelected(i == which ? 1 : 0);
            BaseApplication.instance.setOrgList(orgs);
            BaseApplication.instance.executor.execute(() -> BaseDatabase.getInstance(BaseApplication.instance).orgDao().insertAll(orgs));
        }).create();
    }
}
