/*
 * Shows a fixed-width, non-cancelable dialog that lists the given HisCardVo cards in a
 * RecyclerView and hands the tapped card to a listener. The setters only store values, so call
 * setCards and setOnCardSelectedListener first, then build(), which creates the Dialog and binds
 * the list, then show(). show() uses the dialog created by build(), so build() must run first. A
 * row tap closes the dialog before calling the listener, and it does both only when a listener is
 * set.
 */
package com.dallavan.common.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.common.R;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.CardVo;
import com.dallavan.common.model.HisCardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe: 绑定卡对话框
 */
public class BindCardDialog {
    private Dialog dialog;
    private Context context;
    private OnCardSelectedListener cardSelectedListener;
    private List<HisCardVo> cards;
    private List<CardVo> cardList = new ArrayList<>();

    public BindCardDialog(Context context) {
        this.context = context;
    }

    /**
     * The list is handed to the adapter inside build(), so cards set after build() do not reach
     * the rows.
     */
    public BindCardDialog setCards(List<HisCardVo> cards) {
        this.cards = cards;
        return this;
    }

    public BindCardDialog setOnCardSelectedListener(OnCardSelectedListener cardSelectedListener) {
        this.cardSelectedListener = cardSelectedListener;
        return this;
    }

    public BindCardDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_bind_card, null);
        // The width is fixed at the dp_280 dimension, converted to pixels, and the height wraps
        // the list.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixels
                (R.dimen.dp_280),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        initRecyclerView(view);
        // With cancel turned off, the back key cannot close the dialog, so in this class it closes
        // only through a row tap.
        dialog.setCancelable(false);
        return this;
    }

    private void initRecyclerView(View rootView) {
        BaseRecyclerAdapter<HisCardVo> adapter = new BaseRecyclerAdapter<HisCardVo>(context, R.layout
                .common_item_dialog_bind_card, cards) {

            @Override
            protected void convert(ViewHolder viewHolder, HisCardVo card, int position) {
                viewHolder.setText(R.id.card_name_tv, card.patientBusCardTypeDes);
                viewHolder.setText(R.id.card_num_tv, card.patientBusCardNumber);
                // The dialog is dismissed before the callback runs, so the listener can open other
                // UI without this dialog still on screen.
                RxViewUtils.throttledClicks(viewHolder.getConvertView(), v -> {
                    if (cardSelectedListener != null) {
                        dialog.dismiss();
                        cardSelectedListener.onCardSelected(card);
                    }
                });
            }
        };
        // The list view id comes from the base library's R class because the inflated layout uses
        // that library's id.
        RecyclerView recyclerView = rootView.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public void show() {
        dialog.show();
    }

    public interface OnCardSelectedListener {
        void onCardSelected(HisCardVo cardVo);
    }
}
