/*
 * Hosts a DoodleView drawing surface that is laid over an existing container. `show` adds at most
 * one instance, found by tag, through the alpha transaction from `FragmentNavigator`.
 * `onCreateView` inflates the layout and binds the view with ButterKnife, and `onDestroyView`
 * releases that binding. The root view swallows clicks so that touches on empty areas stay within
 * this layer.
 */
package com.bravano.vvportal.course.ui.ppt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.hzw.doodle.DoodleView;
import cn.syvevik.app.R;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.dialog.FragmentNavigator;

public class PPTPaintFragment extends BaseFragment {

    private Unbinder unbinder;

    @BindView(R.id.doodle)
    DoodleView doodleView;

    public static PPTPaintFragment newInstance() {
        Bundle args = new Bundle();
        PPTPaintFragment fragment = new PPTPaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the tag first, so a repeated call while the fragment is attached does nothing and
     * does not stack a second drawing layer. `commit` schedules the add, so the fragment appears
     * only once the manager runs the transaction.
     */
    public static void show(FragmentManager fm, int container) {
        PPTPaintFragment fragment = (PPTPaintFragment)
                fm.findFragmentByTag("FRAG_PPT_PAINT");
        if (fragment == null) {
            fragment = newInstance();
            FragmentTransaction ft = FragmentNavigator.alphaTransaction(fm);
            ft.add(container, fragment, "FRAG_PPT_PAINT");
            ft.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ppt_paint, container, false);
        // The `Unbinder` is kept because `onDestroyView` needs it to clear `doodleView`.
        // `onDestroyView` therefore relies on `onCreateView` having run first.
        unbinder = ButterKnife.bind(this, v);
        // consume clicks so they do not reach the views underneath
        v.setOnClickListener(t -> {});
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the superclass teardown, so the field no longer points at the destroyed
        // view hierarchy.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
