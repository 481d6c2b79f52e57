/*
 * Builds a fixed-width dialog with a department name, a fee and two pages of time slots in a
 * ViewPager, switched by the left and right labels or by swiping. Callers chain the setters, call
 * build() and then show(). Each page is a two-column grid. Tapping a slot that has numbers left
 * passes that page's list and the slot position to the NumberSelectListener and closes the dialog.
 * A page with an empty list shows its tips text instead of the grid.
 */
package com.dallavan.appoint.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class AllDayNumSelectDialog {
    /**
     * The setters clear these lists and refill them from the caller's list, so later changes to
     * the passed lists do not reach the dialog.
     */
    private List<NumberVo> firstPageNumbers = new ArrayList<>();
    private List<NumberVo> secondPageNumbers = new ArrayList<>();

    private Context context;
    private Dialog dialog;

    private NumberSelectListener listener;

    private String deptName;
    private double price;

    public AllDayNumSelectDialog(Context context) {
        this.context = context;
    }

    public AllDayNumSelectDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public AllDayNumSelectDialog setPrice(double price) {
        this.price = price;
        return this;
    }

    public AllDayNumSelectDialog setFirstPageNumbers(List<NumberVo> numbers) {
        this.firstPageNumbers.clear();
        this.firstPageNumbers.addAll(numbers);
        return this;
    }

    public AllDayNumSelectDialog setSecondPageNumbers(List<NumberVo> numbers) {
        this.secondPageNumbers.clear();
        this.secondPageNumbers.addAll(numbers);
        return this;
    }

    public AllDayNumSelectDialog setNumberSelectListener(NumberSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * deptName and price are read during this call, so set them before build(); show() needs the
     * dialog created here.
     */
    public AllDayNumSelectDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_select_all_day_num, null);
        // The width is fixed at the dp_280 dimension and the height wraps the content.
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
        TextView left_tv = (TextView) dialogView.findViewById(R.id.left_tv);
        TextView right_tv = (TextView) dialogView.findViewById(R.id.right_tv);
        View indicator_view = (View) dialogView.findViewById(R.id.indicator_view);
        ViewPager viewpager = (ViewPager) dialogView.findViewById(R.id.viewpager);

        // 科室名称
        dept_tv.setText(deptName);

        // 挂号费
        price_tv.setText(PriceFormatter.formatPrice(price, 12, 16));

        // Passing false turns off the scroll animation, so the page switch is immediate.
        left_tv.setOnClickListener(v -> viewpager.setCurrentItem(0, false));
        right_tv.setOnClickListener(v -> viewpager.setCurrentItem(1, false));

        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View firstPageView = createPageView(firstPageNumbers);
                View secondPageView = createPageView(secondPageNumbers);
                // Position 0 shows the first list and any other position the second; getCount
                // limits positions to 0 and 1.
                if (position == 0) {
                    container.addView(firstPageView);
                    return firstPageView;
                } else {
                    container.addView(secondPageView);
                    return secondPageView;
                }
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the user drags from page 0 toward page 1, positionOffset runs from 0 to 1,
                // so the indicator slides across the dp_60 distance; e.g. at 0.5 it has moved half
                // of dp_60. On page 1 it stays at the full dp_60 offset.
                if (position == 0) {
                    float translationX = positionOffset * ResourceUtils.getDimensionPixels(R.dimen.dp_60);
                    indicator_view.setTranslationX(translationX);
                }

                if (position == 1) {
                    indicator_view.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_60));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's label gets the main color and the other label the secondary
                // text color.
                left_tv.setTextColor(ContextCompat.getColor(context, position == 0 ? R.color.main : R.color.text_secondary));
                right_tv.setTextColor(ContextCompat.getColor(context, position == 1 ? R.color.main : R.color.text_secondary));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates one page with a grid of the given list and a tips text that shows only when the
     * list is empty; e.g. size 0 hides the grid and shows the tips.
     */
    private View createPageView(List<NumberVo> numbers) {
        View pageView = LayoutInflater.from(context).inflate(R.layout.appoint_layout_select_num, null);
        pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView tips_tv = (TextView) pageView.findViewById(R.id.tips_tv);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(createNumberAdapter(numbers));

        tips_tv.setVisibility(numbers.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(numbers.size() == 0 ? View.GONE : View.VISIBLE);
        return pageView;
    }

    private BaseRecyclerAdapter<NumberVo> createNumberAdapter(List<NumberVo> numbers) {
        return new BaseRecyclerAdapter<NumberVo>(context, R.layout.appoint_item_select_num, numbers) {
            @Override
            protected void convert(ViewHolder holder, NumberVo vo, int i) {
                // 放号时间段
                RoundTextView time_tv = (RoundTextView) holder.getView(R.id.time_tv);
                time_tv.setText(vo.getTime());
                // A slot with leftNumber 0 gets the tips text color and the no-number background;
                // any other count uses the has-number colors.
                time_tv.setTextColor(ContextCompat.getColor(context, (vo.leftNumber == 0 ? R.color.text_tips : R.color.text_has_number)));
                time_tv.getDelegate().setBackgroundColor(ContextCompat.getColor(context, (vo.leftNumber == 0 ? R.color.bg_color_has_not_number : R.color.bg_color_has_number)));
                RxViewUtils.throttledClicks(holder.getView(R.id.time_tv), v -> {
                    // A leftNumber of zero or less ignores the tap. The listener receives the
                    // whole page list and index i, so it looks up the chosen slot itself, and the
                    // dialog closes only after the listener has run.
                    if (vo.leftNumber > 0 && listener != null) {
                        listener.onNumberSelected(numbers, i);
                        dialog.dismiss();
                    }
                });
            }
        };
    }

    /**
     * Needs build() to have run first, since build() creates the dialog.
     */
    public void show() {
        dialog.show();
    }
}
