/*
 * Base fragment that calls the subclass hook loadData whenever setUserVisibleHint reports it
 * visible, and records the latest visibility in userVisible.
 */
package com.dallavan.common.fragment;

/**
 * 懒加载Fragment
 *
 */
public abstract class BaseLazyLoadFragment extends BaseFragment {

    /**
     * 表示当前Fragment是否可见
     */
    protected boolean userVisible;
    protected boolean isLoaded;
    protected boolean isPrepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every true report, so loadData can fire more than once over the fragment's life.
        if (isVisibleToUser) {
            userVisible = true;
            loadData();
        } else {
            userVisible = false;
        }
    }

    /**
     * Fragment变为可见时调用
     */
    protected abstract void loadData();
}
