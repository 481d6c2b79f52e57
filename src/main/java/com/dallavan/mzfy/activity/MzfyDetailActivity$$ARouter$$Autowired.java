/*
 * When inject is called, copies the "familyVo" and "mzfyVo" Parcelable extras from the target
 * activity's launching Intent into its family and mzfyInfo fields. The target must be a
 * MzfyDetailActivity, or the cast fails.
 */
package com.dallavan.mzfy.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MzfyDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MzfyDetailActivity substitute = (MzfyDetailActivity) target;
        substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
        substitute.mzfyInfo = substitute.getIntent().getParcelableExtra("mzfyVo");
    }
}
