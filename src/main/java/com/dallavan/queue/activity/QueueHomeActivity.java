/*
 * Hosts one MyQueueFragment in frame_layout and asks it to refresh every 30 seconds and whenever
 * the toolbar's refresh item is tapped. The timer passes false to setUserVisible and the tap
 * passes true; the fragment decides what that flag changes.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.queue.R;
import com.dallavan.queue.fragment.MyQueueFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

@Route(path = "/queue/QueueHomeActivity")
public class QueueHomeActivity extends BaseActivity {
    private MyQueueFragment myQueueFragment;
    private Disposable refreshDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_home);
        initFragment();
        startAutoRefresh();
    }

    private void initFragment() {
        initToolbar(getString(R.string.queue_pdjh));
        // After the activity is recreated, the FragmentManager may already hold the fragment in
        // frame_layout. That instance is reused, and a new one is created and committed only on a
        // fresh start.
        myQueueFragment = (MyQueueFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (myQueueFragment != null) {
            return;
        }
        myQueueFragment = new MyQueueFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_layout, myQueueFragment)
                .commit();
    }

    private void startAutoRefresh() {
        // The first tick is after 30 seconds and ticks arrive on the main thread. myQueueFragment
        // has already been set by initFragment, since that runs earlier in onCreate.
        Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        myQueueFragment.setUserVisible(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView miTv = (TextView) menu.findItem(R.id.item_common).getActionView();
        miTv.setText(getString(R.string.common_refresh));
        // A tap passes true, whereas the timer in startAutoRefresh passes false.
        miTv.setOnClickListener(v -> myQueueFragment.setUserVisible(true));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks, which would otherwise keep calling into the fragment after this screen
        // is destroyed.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
    }
}
