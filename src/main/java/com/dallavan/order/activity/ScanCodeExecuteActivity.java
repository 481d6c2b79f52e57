/*
 * Shows a scan-to-execute screen for one order: the patient's name, the order's notes, its bar
 * code as text and as an image, and the list of its cost items, with executed items in the tips
 * colour and marked by an icon. All data comes from the injected familyVo and orderVo, and no
 * request is made.
 */
package com.dallavan.order.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.BarcodeUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.order.R;
import com.dallavan.order.model.CostVo;
import com.dallavan.order.model.OrderVo;

import java.util.List;

/**
 * 门诊-检验检查
 * <p>
 * 接口：无
 */
@Route(path = "/order/ScanCodeExecuteActivity")
public class ScanCodeExecuteActivity extends BaseActivity {

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Autowired(name = "orderVo")
    OrderVo orderVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_inspect_item);
        initViews();
    }

    private void initViews() {
        initToolbar("扫码执行");

        ImageView qrCodeView = (ImageView) findViewById(R.id.qr_code_iv);
        TextView patientNameText = (TextView) findViewById(R.id.name_tv);
        TextView qrCodeText = (TextView) findViewById(R.id.qr_code_tv);
        TextView noticeText = (TextView) findViewById(R.id.notice_tv);

        patientNameText.setText(familyVo.realname);
        noticeText.setText(orderVo.mattersNeedingAttention);
        qrCodeText.setText(orderVo.barCode);
        // The bar code image is drawn only for a non-empty code, at 300 by 60 dp converted to
        // pixels; otherwise the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(orderVo.barCode)) {
            Bitmap bitmap = BarcodeUtils.createBarcode(
                    mContext,
                    orderVo.barCode,
                    ResourceUtils.getDimensionPixels(R.dimen.dp_300),
                    ResourceUtils.getDimensionPixels(R.dimen.dp_60), false);
            qrCodeView.setImageBitmap(bitmap);
        }

        showCostList();
    }

    /**
     * Binds orderVo.costList to the list after dropping its last entry; the list is changed in
     * place, so orderVo also loses that entry. Every row but the last shows a divider: with four
     * costs, three remain, and rows 0 and 1 get a divider.
     */
    private void showCostList() {
        final List<CostVo> costList = orderVo.costList;
        costList.remove(costList.size() - 1);//移除最后一项
        RecyclerView.Adapter adapter = new BaseRecyclerAdapter<CostVo>(mContext, R.layout.order_item_inspect_item, costList) {
            @Override
            protected void convert(ViewHolder holder, CostVo costVo, int position) {
                holder.setText(R.id.item_name_tv, costVo.costName);
                holder.setText(R.id.dept_name_tv, costVo.execute);
                holder.setText(R.id.address_tv, costVo.remark);
                // An executed item uses the tips colour for all three texts and shows the executed
                // icon; any other item uses the primary colour.
                holder.setTextColor(R.id.item_name_tv, ContextCompat.getColor(mContext, costVo.isExecuted() ? R.color.text_tips : R.color.text_primary));
                holder.setTextColor(R.id.dept_name_tv, ContextCompat.getColor(mContext, costVo.isExecuted() ? R.color.text_tips : R.color.text_primary));
                holder.setTextColor(R.id.address_tv, ContextCompat.getColor(mContext, costVo.isExecuted() ? R.color.text_tips : R.color.text_primary));
                holder.setVisible(R.id.executed_iv, costVo.isExecuted());

                //分隔线
                holder.setVisible(R.id.divider, position != costList.size() - 1);
            }
        };

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Keeps the list out of nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
    }
}
