/*
 * Shows paid records as one flat list in which each PayedAdapterVo is either a group row (one
 * payment) or a child row (one item in it). The isParent flag chooses the row type: the group
 * delegate binds the payment fields and the child delegate binds the item fields. bindView
 * attaches throttled click handlers to the prescription and QR-code views when a row's layout has
 * them, and passes the clicks to listeners set through the two setters.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.adapter.BaseMultiTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemTypeDelegate;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.pay.R;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedItemVo;
import com.dallavan.pay.model.PayedVo;

import java.util.List;

public class PayedAdapter extends BaseMultiTypeAdapter<PayedAdapterVo> {
    public PayedAdapter(Context context, List<PayedAdapterVo> list) {
        super(context, list);
        addItemViewDelegate(new PayedChildDelegate());
        addItemViewDelegate(new PayedGroupDelegate());
    }

    @Override
    protected boolean isParentViewType(int pos) {
        return pos == 1;
    }

    @Override
    protected void bindView(ViewGroup parent, final ViewHolder holder, int viewType) {
        super.bindView(parent, holder, viewType);
        View yscf = holder.getView(R.id.original_prescription_rtv);
        if (yscf != null) {
            RxViewUtils.throttledClicks(yscf, v -> {
                if (yscfListener != null) {
                    int pos = holder.getAdapterPosition();
                    yscfListener.onYscfClick(holder, pos);
                }
            });
        }
        View qrCode = holder.getView(R.id.qr_code_iv);
        if (qrCode != null) {
            RxViewUtils.throttledClicks(qrCode, v -> {
                if (qrCodeListener != null) {
                    int pos = holder.getAdapterPosition();
                    qrCodeListener.onQrCodeClick(holder, pos);
                }
            });
        }
    }

    /**
     * Binds a payment row from item.parentVo, so group items must carry a non-null parentVo.
     */
    private class PayedGroupDelegate implements ItemTypeDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_group;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int pos) {
            return item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, PayedAdapterVo item, int pos) {
            PayedVo payedVo = item.parentVo;
            holder.setText(R.id.jz_date_tv, payedVo.medicalDate);
            TextView costText = (TextView) holder.getView(R.id.total_cost_tv);
            // A null or non-numeric amount throws here. The error is logged and the cost text is
            // cleared.
            try {
                double cost = Double.parseDouble(payedVo.amount);
                costText.setText(PriceFormatter.formatPrice(cost, 12, 14));
            } catch (Exception e) {
                costText.setText("");
                LogUtils.error("TAG", e.getMessage());
            }
            holder.setText(R.id.receipt_num_tv, payedVo.invoiceNumber);
            holder.setText(R.id.cost_time_tv, payedVo.costDate);
            // isPaySuccess picks both the label and its background together: true gives "已支付" on
            // pay_bg_payed, false gives "已作废" on pay_bg_refund.
            holder.setText(R.id.status_tv, payedVo.isPaySuccess() ? "已支付" : "已作废");
            holder.setBackgroundRes(R.id.status_tv, payedVo.isPaySuccess() ? R.drawable.pay_bg_payed : R.drawable.pay_bg_refund);
        }
    }

    /**
     * Binds an item row from item.childVo, so child items must carry a non-null childVo.
     */
    private class PayedChildDelegate implements ItemTypeDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_child;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int pos) {
            return !item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, PayedAdapterVo item, int pos) {
            PayedItemVo itemVo = item.childVo;
            holder.setText(R.id.item_name_tv, itemVo.costName);
            holder.setText(R.id.dept_name_tv, itemVo.execute);
            holder.setText(R.id.address_tv, itemVo.remark);

            // Executed items switch all three texts to text_tips and show the executed icon; other
            // items use text_secondary.
            holder.setTextColor(R.id.item_name_tv, ContextCompat.getColor(context, itemVo.isExecuted() ? R.color.text_tips : R.color.text_secondary));
            holder.setTextColor(R.id.dept_name_tv, ContextCompat.getColor(context, itemVo.isExecuted() ? R.color.text_tips : R.color.text_secondary));
            holder.setTextColor(R.id.address_tv, ContextCompat.getColor(context, itemVo.isExecuted() ? R.color.text_tips : R.color.text_secondary));

            holder.setVisible(R.id.executed_iv, itemVo.isExecuted());
            // isLast chooses which divider shows, so exactly one of the two is visible on every
            // child row.
            holder.setVisible(R.id.divider, !itemVo.isLast);
            holder.setVisible(R.id.last_divider, itemVo.isLast);
        }

    }

    /**
     * Both stay null until set; while null, clicks on the matching view do nothing.
     */
    private YscfClickListener yscfListener;
    private QrCodeClickListener qrCodeListener;

    public void setOnYSCFClickListener(YscfClickListener listener) {
        yscfListener = listener;
    }

    public void setOnQrCodeClickListener(QrCodeClickListener listener) {
        qrCodeListener = listener;
    }

    public interface YscfClickListener {
        void onYscfClick(ViewHolder holder, int pos);
    }

    public interface QrCodeClickListener {
        void onQrCodeClick(ViewHolder holder, int pos);
    }
}
