package com.ralvabex.jiwei.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that tells its subclass when it is shown or hidden: in a ViewPager by the page's
 * user-visible hint, and on its own once its view is created. Subclasses keep the view they
 * inflate in rootView and reuse it when the view is created again.
 */
public class LazyFragment extends Fragment {

    protected View rootView;
    protected Context context;

    /**
     * Whether onFragmentVisibleChange(true) was the last call made.
     */
    private boolean fragmentVisible = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * The pager sets the hint before the fragment has a view; the first show then comes from
     * onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser) {
            fragmentVisible = true;
            onFragmentVisibleChange(true);
        } else if (fragmentVisible) {
            fragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            fragmentVisible = true;
            onFragmentVisibleChange(true);
        }
    }

    /**
     * Takes the kept rootView out of the wrapper the fragment manager put it in, so it can be
     * returned again from onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentVisible = false;
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Called with true when the fragment is shown and with false when it is hidden again.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }
}
