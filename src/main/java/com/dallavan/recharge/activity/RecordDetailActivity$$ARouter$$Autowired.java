/*
 * Copies the "familyVo" and "consumptionItemVo" parcelable extras from the launching intent into
 * the two autowired fields of a RecordDetailActivity.
 */
package com.dallavan.recharge.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RecordDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        RecordDetailActivity substitute = (RecordDetailActivity)target;
        // Both keys match the ones RechargeRecordActivity puts into the intent when it opens this
        // screen, and a missing extra leaves the field null.
        substitute.family = substitute.getIntent().getParcelableExtra("familyVo");
        substitute.consumptionItem = substitute.getIntent().getParcelableExtra("consumptionItemVo");

    }
}
