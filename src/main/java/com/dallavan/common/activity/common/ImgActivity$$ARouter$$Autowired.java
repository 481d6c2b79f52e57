/*
 * Fills ImgActivity.imageUrl from the intent's "url" String extra when ARouter.inject is called on
 * an ImgActivity, as its onCreate does.
 */
package com.dallavan.common.activity.common;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImgActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ImgActivity substitute = (ImgActivity)target;
        // A missing extra leaves imageUrl null.
        substitute.imageUrl = substitute.getIntent().getStringExtra("url");
    }
}
