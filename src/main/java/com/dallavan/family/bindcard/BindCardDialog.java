/*
 * Shows a fixed-size, non-cancelable dialog listing medical cards with a tick per row, and returns
 * the ticked cards to a listener. Callers chain setCardList and setCallback, then build, then
 * show. build inflates the layout and binds the list, so the card list must be set before build,
 * and show needs the dialog that build creates. Selection lives on each CardVo's isSelected flag,
 * so toggling a row changes the caller's objects. On confirm the flags are gathered into one
 * reused list that is handed to the listener.
 */
package com.dallavan.family.bindcard;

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
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.CardVo;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

public class BindCardDialog {

    private Context context;
    private Dialog dialog;
    private List<CardVo> cardList;
    /**
     * Reused across confirms: it is cleared and refilled each time, so a listener that keeps the
     * reference sees it change on the next confirm.
     */
    private List<CardVo> selectedCards = new ArrayList<>();
    private CardSelectListener callback;

    public BindCardDialog(Context context) {
        this.context = context;
    }

    public BindCardDialog setCardList(List<CardVo> cardList) {
        this.cardList = cardList;
        return BindCardDialog.this;
    }

    public BindCardDialog setCallback(CardSelectListener listener) {
        callback = listener;
        return BindCardDialog.this;
    }

    public BindCardDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.family_dialog_bind_card, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ResourceUtils.getDimensionPixels(R.dimen.dp_300),
                ResourceUtils.getDimensionPixels(R.dimen.dp_270));
        dialog.setContentView(view, params);
        initViews(view);
        // Back presses and outside taps do not close the dialog; only the cancel button or the
        // listener, through the dialog it receives, can dismiss it.
        dialog.setCancelable(false);
        return BindCardDialog.this;
    }

    private void initViews(View view) {
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<CardVo>(context, R.layout.common_item_dialog_bind_card, cardList) {
            @Override
            protected void convert(ViewHolder holder, final CardVo item, int position) {
                //初始化
                holder.setText(R.id.card_name_tv, item.patientMedicalCardName);
                holder.setText(R.id.card_type_tv, item.patientNature);
                holder.setText(R.id.card_num_tv, item.patientMedicalCardNumber);
                //根据状态修改图片
                holder.setImageResource(R.id.select_iv, item.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                //点击监听
                RxViewUtils.throttledClicks(holder.getConvertView(), aVoid -> {
                    // Flips the flag on the shared item and rebinds every row so the tick icon
                    // matches, e.g. an unticked row turns ticked on the first tap and back to
                    // unticked on the second.
                    item.isSelected = !item.isSelected;
                    notifyDataSetChanged();
                });
            }
        };

        RecyclerView recyclerView = view.findViewById(com.dallavan.baselib.R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        RoundTextView cancelTv = view.findViewById(R.id.cancel_tv);
        RoundTextView confirmTv = view.findViewById(R.id.confirm_tv);
        //点击取消
        cancelTv.setOnClickListener((v) -> dialog.dismiss());
        //点击确定
        confirmTv.setOnClickListener((v) -> {
            collectSelectedCards();
            // With nothing ticked it shows a toast and keeps the dialog open; the confirm path
            // never dismisses the dialog itself.
            if (selectedCards.size() == 0) {
                ToastUtils.showLongToast(context.getString(R.string.family_select_card_please));
            } else {
                if (callback != null) {
                    callback.onConfirm(selectedCards, dialog);
                }
            }
        });
    }

    private void collectSelectedCards() {
        // Rebuilt from scratch each time, so cards unticked since the last confirm drop out.
        selectedCards.clear();
        for (CardVo card : cardList) {
            if (card.isSelected) {
                selectedCards.add(card);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public interface CardSelectListener {
        void onConfirm(List<CardVo> selected, Dialog dialog);
    }
}
