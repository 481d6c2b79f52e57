/*
 * Shows the details of one transaction: the family member's real name and card number, plus the
 * item's formatted amount, trade number, time and payment type. The trade number is also drawn as
 * a barcode. Both the family and the item come from intent extras that the record list screen
 * sets.
 */
package com.dallavan.recharge.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.BarcodeUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.recharge.R;

/**
 * 交易详情
 */
@Route(path = "/recharge/RecordDetailActivity")
public class RecordDetailActivity extends BaseActivity {
    /**
     * showDetail reads both autowired fields without null checks, so both extras must be present
     * when the screen is launched.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    @Autowired(name = "consumptionItemVo")
    ConsumptionItemVo consumptionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_record_detail);

        showDetail();
    }

    private void showDetail() {
        initToolbar("交易详情");

        ImageView qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        TextView costTv = (TextView) findViewById(R.id.cost_tv);
        TextView jzrTv = (TextView) findViewById(R.id.jzr_tv);
        TextView mzhmTv = (TextView) findViewById(R.id.mzhm_tv);
        TextView tradeNumberTv = (TextView) findViewById(R.id.trade_number_tv);
        TextView timeTv = (TextView) findViewById(R.id.time_tv);
        TextView payTypeTv = (TextView) findViewById(R.id.pay_type_tv);

        // The barcode is drawn only when there is a trade number. Otherwise the image view keeps
        // whatever its layout gives it.
        if (!TextUtils.isEmpty(consumptionItem.tradeNo)) {
            // The bitmap is sized in pixels from the 320dp width and 80dp height dimension
            // resources.
            Bitmap bitmap = BarcodeUtils.createBarcode(mContext
                    , consumptionItem.tradeNo
                    , ResourceUtils.getDimensionPixels(R.dimen.dp_320)
                    , ResourceUtils.getDimensionPixels(R.dimen.dp_80), false);
            qrCodeIv.setImageBitmap(bitmap);
        }

        // A null or non-numeric amount makes parseDouble throw. The error is logged, the cost view
        // stays unset, and the remaining fields are still filled.
        try {
            costTv.setText(PriceFormatter.formatPrice(Double.parseDouble(consumptionItem.itemAmount)
                    , 12, 16));
        } catch (Exception ex) {
            LogUtils.error("TAG", ex.getMessage());
        }

        jzrTv.setText(family.realname);
        mzhmTv.setText(family.cardNumber);
        tradeNumberTv.setText(consumptionItem.tradeNo);
        timeTv.setText(consumptionItem.itemTime);
        payTypeTv.setText(consumptionItem.getPayTypeStr());
    }
}
