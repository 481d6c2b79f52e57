/*
 * Builds a two-tab queue screen on BaseTwoTabActivity, with MyQueueFragment on the left and
 * HospQueueFragment on the right. Both tabs are refreshed together every 30 seconds and on a tap
 * of the toolbar refresh item, through refreshFragments. The isClick flag tells the fragments
 * which of the two triggered the refresh.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseTwoTabActivity;
import com.dallavan.queue.R;
import com.dallavan.queue.fragment.HospQueueFragment;
import com.dallavan.queue.fragment.MyQueueFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

@Route(path = "/queue/TwoTabQueueActivity")
public class TwoTabQueueActivity extends BaseTwoTabActivity {
    private MyQueueFragment myQueueFragment;
    private HospQueueFragment hospQueueFragment;
    private Disposable refreshDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_two_tab);
        initViews3();
        initListeners();
        startAutoRefresh();
    }

    /**
     * initFragments must run before setFragments reads getLeftFragment and getRightFragment, which
     * return null until then. New fragments are created on every onCreate; restored ones are not
     * looked up.
     */
    private void initViews3() {
        initToolbar("排队叫号");
        initFragments();
        initViews();
        setFragments(getLeftFragment(), getRightFragment());
    }

    private void initFragments() {
        myQueueFragment = new MyQueueFragment();
        hospQueueFragment = new HospQueueFragment();
    }

    @Override
    protected String getLeftTitle() {
        return "我的队列";
    }

    @Override
    protected String getRightTitle() {
        return "全院";
    }

    /**
     * Both getters return the fields filled by initFragments, not new instances.
     */
    @Override
    protected Fragment getLeftFragment() {
        return myQueueFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        return hospQueueFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView miTv = (TextView) menu.findItem(R.id.item_common).getActionView();
        miTv.setText(getString(R.string.common_refresh));
        miTv.setOnClickListener(v -> refreshFragments(true));
        return super.onCreateOptionsMenu(menu);
    }

    private void startAutoRefresh() {
        // Ticks start after 30 seconds and run on the main thread, because refreshFragments calls
        // into both fragments.
        Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        refreshFragments(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * isClick is true for a tap and false for a timer tick. It is passed unchanged to both
     * fragments, whichever tab is showing.
     */
    private void refreshFragments(boolean isClick) {
        myQueueFragment.setUserVisible(isClick);
        hospQueueFragment.setUserVisible(isClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops ticks that would otherwise keep refreshing the fragments after this
        // screen is destroyed.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
    }

}
