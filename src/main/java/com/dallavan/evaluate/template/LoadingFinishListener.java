/*
 * Adapts the ApiRequest finish callback so it closes the loading dialog of the activity it was
 * built for. Instances come only from the static forActivity factory, since the constructor is
 * private.
 */
package com.dallavan.evaluate.template;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.common.network.ApiRequest;

final class LoadingFinishListener implements ApiRequest.FinishListener {
    private final BaseLoadingActivity activity;

    static ApiRequest.FinishListener forActivity(BaseLoadingActivity activity) {
        return new LoadingFinishListener(activity);
    }

    private LoadingFinishListener(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.dismissLoadingDialog();
    }
}
