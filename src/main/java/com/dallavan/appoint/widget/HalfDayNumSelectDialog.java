/*
 * A single-page slot picker: shows a department name, a fee and one two-column grid of time slots
 * in a fixed-width dialog that cannot be cancelled. Callers chain the setters, call build() and
 * then show(). Tapping a slot that has numbers left reports the list and position to the
 * NumberSelectListener and closes the dialog.
 */
package com.dallavan.appoint.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.appoint.R;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;

import java.util.List;

public class HalfDayNumSelectDialog {
    /**
     * The adapter works on the caller's list itself, not on a copy.
     */
    private List<NumberVo> numbers;

    private Context context;
    private Dialog dialog;

    private NumberSelectListener listener;

    private String deptName;
    private double price;

    public HalfDayNumSelectDialog(Context context) {
        this.context = context;
    }

    public HalfDayNumSelectDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public HalfDayNumSelectDialog setPrice(double price) {
        this.price = price;
        return this;
    }

    public HalfDayNumSelectDialog setNumbers(List<NumberVo> numbers) {
        this.numbers = numbers;
        return this;
    }

    public HalfDayNumSelectDialog setNumberSelectListener(NumberSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * deptName, price and numbers are read during this call, so set them first; show() before
     * build() has no dialog to show.
     */
    public HalfDayNumSelectDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_select_half_day_num, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixels(R.dimen.dp_280), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(dialogView, params);

        bindViews(dialogView);

        dialogView.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());

        // Back and taps outside do not close it; only the close icon or a slot tap does.
        dialog.setCancelable(false);

        return this;
    }

    private void bindViews(View dialogView) {
        TextView dept_tv = (TextView) dialogView.findViewById(R.id.dept_tv);
        TextView price_tv = (TextView) dialogView.findViewById(R.id.price_tv);

        // 科室名称
        dept_tv.setText(deptName);

        // 挂号费
        price_tv.setText(PriceFormatter.formatPrice(price, 12, 16));

        BaseRecyclerAdapter<NumberVo> adapter = new BaseRecyclerAdapter<NumberVo>(context, R.layout.appoint_item_select_num, numbers) {
            @Override
            protected void convert(ViewHolder holder, NumberVo vo, int i) {
                // 放号时间段
                RoundTextView time_tv = (RoundTextView) holder.getView(R.id.time_tv);
                time_tv.setText(vo.getTime());
                // leftNumber 0 selects the tips text color and the no-number background; other
                // values select the has-number colors.
                time_tv.setTextColor(ContextCompat.getColor(context, (vo.leftNumber == 0 ? R.color.text_tips : R.color.text_has_number)));
                time_tv.getDelegate().setBackgroundColor(ContextCompat.getColor(context, (vo.leftNumber == 0 ? R.color.bg_color_has_not_number : R.color.bg_color_has_number)));
                RxViewUtils.throttledClicks(holder.getView(R.id.time_tv), v -> {
                    // Only slots with numbers left react, and the dialog closes only after the
                    // listener has run.
                    if (vo.leftNumber > 0 && listener != null) {
                        listener.onNumberSelected(numbers, i);
                        dialog.dismiss();
                    }
                });
            }
        };

        // The grid id comes from the base library's R class, not from this module's.
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    public void show() {
        dialog.show();
    }
}
