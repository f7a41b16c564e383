/*
 * lazyFetchData runs once per created view, and only when the view exists and the fragment is
 * marked visible. Whichever of onCreateView and setUserVisibleHint comes last triggers it through
 * tryFetch. onDestroyView clears both flags, so a recreated view fetches again.
 */
package com.dortelor.logistics.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment：加载getLayoutId布局后调用onInitView；视图就绪且页面可见时调用一次lazyFetchData
 */
public abstract class BaseFragment extends Fragment {

    private boolean viewReady = false;
    private boolean fetched = false;

    protected abstract int getLayoutId();

    protected abstract void onInitView(Bundle savedInstanceState, View view);

    protected abstract void lazyFetchData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onInitView(savedInstanceState, view);
        viewReady = true;
        tryFetch();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before the view exists; tryFetch then waits for onCreateView.
        tryFetch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        fetched = false;
    }

    private void tryFetch() {
        if (viewReady && !fetched && getUserVisibleHint()) {
            // Set before the call so a visibility change inside lazyFetchData cannot fetch twice.
            fetched = true;
            lazyFetchData();
        }
    }
}
