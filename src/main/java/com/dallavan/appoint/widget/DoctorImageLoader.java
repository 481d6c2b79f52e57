package com.dallavan.appoint.widget;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.common.arouter.IAppService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class DoctorImageLoader {
    /**
     * The address of the doctor photos (IAppService.getUserId), read once when the class is first
     * loaded; a doctor's doctorImage is the photo's name under it.
     */
    private static String userId = ARouter.getInstance().navigation(IAppService.class).getUserId();

    /**
     * Shows the default doctor header both while loading and when loading fails.
     */
    public static void loadDoctorImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(userId + url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.common_doc_header_default)
                        .error(R.drawable.common_doc_header_default))
                .into(imageView);
    }
}
