/*
 * Builds a report screen that inflates its layout, binds views with ButterKnife and shows a short
 * toast when the view is created. The toast text depends on a boolean passed in through fragment
 * arguments, so instances should come from newInstance for onCreate to read it. Binding in
 * onCreateView is released in onDestroyView.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseFragment;

public class ReportFragment extends BaseFragment {

    /**
     * The keys "1" and "2" must match the ones onCreate reads back from the arguments.
     */
    public static ReportFragment newInstance(boolean showList, String classNo) {
        ReportFragment fragment = new ReportFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("1", showList);
        bundle.putString("2", classNo);
        fragment.setArguments(bundle);

        return fragment;
    }

    private Unbinder unbinder;

    private boolean showList;

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments showList keeps its default of false, so the toast shows the second
            // message.
            showList = bundle.getBoolean("1");
            bundle.getString("2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_report, container, false);
        unbinder = ButterKnife.bind(this, view);
        showToast();
        // consume clicks so they don't reach the views underneath
        view.setOnClickListener(v -> {

        });

        return view;
    }

    private void showToast() {
        Toast.makeText(getActivity(), showList?"显示列表":"提交内容", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Releases the bindings made in onCreateView before the base class tears the view down.
        unbinder.unbind();
        super.onDestroyView();
    }
}
