/*
 * A full-screen loading dialog that cannot be cancelled, managed through static helpers keyed on
 * the tag "FRAG_LOADING". showLoading adds a dialog only when none is found under that tag, and
 * dismissLoading removes it using the transaction built by FragmentNavigator.alphaTransaction. The
 * visible flag travels through the arguments bundle, is read in onCreate and decides whether the
 * text label shows. Views are bound in onCreateView and unbound in onDestroyView.
 */
package com.bravano.vvportal.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.syvevik.awBs2e4.R;

import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.dialog.DialogLayoutHelper;
import com.bravano.vvportal.dialog.FragmentNavigator;

public class LoadingFragment extends BaseDialogFragment {

    private Unbinder unbinder;

    private boolean visible;

    @BindView(R.id.tv_loading)
    TextView tv;

    /**
     * Bundle key for the label flag. onCreate reads it from getArguments(), so instances must come
     * from newInstance, or getArguments() returns null and onCreate throws.
     */
    private static final String ARGUMENT_VISIBLE = "1";

    public static LoadingFragment newInstance(boolean visible) {

        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_VISIBLE, visible);

        LoadingFragment fragment = new LoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_full_screen);
        visible = getArguments().getBoolean(ARGUMENT_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set loading unable cancel in outside
        DialogLayoutHelper.setFragmentCancelable(this, false);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        updateVisibility();
        return rootView;
    }

    /**
     * When visible is false, the text label is set to GONE, so it takes no layout space.
     */
    private void updateVisibility() {
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * commitAllowingStateLoss does not throw if the host has already saved its state, but the
     * removal may then be lost when that state is restored.
     */
    public static void dismissLoading(FragmentManager manager) {
        LoadingFragment fragment = (LoadingFragment) manager.findFragmentByTag("FRAG_LOADING");
        if (null != fragment) {
            FragmentTransaction ft = FragmentNavigator.alphaTransaction(manager);
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a new dialog was shown. False means one already exists under the tag,
     * and its label visibility stays unchanged even if visible differs.
     */
    public static boolean showLoading(FragmentManager manager, boolean visible) {
        LoadingFragment fragment = (LoadingFragment) manager.findFragmentByTag("FRAG_LOADING");

        if (null == fragment) {
            LoadingFragment.newInstance(visible).show(manager, "FRAG_LOADING");
            return true;
        }
        return false;
    }

    @Override
    protected void initContext(Context context) {

    }

    @Override
    public void onDestroyView() {
        // The unbinder is only set in onCreateView, so that method must have run before this one.
        unbinder.unbind();
        super.onDestroyView();
    }
}
