/*
 * Copies launch extras into a MsgDetailActivity. When the "source" int extra is absent, the field
 * keeps its current value. The "msgVo" extra is read as a Parcelable and cast to MsgVo, so the
 * field is null when that extra is missing.
 */
package com.dallavan.msg.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.msg.model.MsgVo;

public class MsgDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MsgDetailActivity substitute = (MsgDetailActivity) target;
        substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
        substitute.msgVo = (MsgVo) substitute.getIntent().getParcelableExtra("msgVo");
    }
}
