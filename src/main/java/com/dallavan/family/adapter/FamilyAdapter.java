/*
 * Shows patients as expandable groups, with their visit cards as child rows, and turns clicks into
 * a card choice. Group rows show name, ID number, certification state and avatar. Clicking a
 * patient with no cards offers to go to certification. Outside select mode the click posts a
 * ChangeFamilyEvent for the patient; in select mode it picks the only card or asks the user to
 * choose one. Child rows pick their card through selectCard, which refuses unbound cards unless
 * allowUnbound is set, then writes the card onto the patient and posts the same event.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.adapter.ExpandableAdapter;
import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.adapter.ExpandableGroup;
import com.dallavan.common.log.DialogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.family.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

public class FamilyAdapter extends ExpandableAdapter {

    private Context context;
    /**
     * This is the same list passed to the base adapter; each entry pairs a FamilyVo group with its
     * HisCardVo children, and the group positions index into it.
     */
    private List<ExpandableItem<FamilyVo, HisCardVo>> familyList;
    /**
     * 选卡模式：点击就诊人时直接选择其就诊卡
     */
    private boolean selectMode;
    /**
     * false:点击未办卡的就诊卡，提示无法选择
     * true:允许选择未办卡的就诊卡
     */
    private boolean allowUnbound;

    /**
     * The list must hold ExpandableItem<FamilyVo, HisCardVo> entries, because bindChildItem reads
     * it through that type.
     */
    public FamilyAdapter(Context context, List familyList) {
        super(context, familyList);
        this.context = context;
        this.familyList = familyList;
    }

    /**
     * selectCard reads this value at click time, so a change applies to rows that are already
     * bound without rebinding them.
     */
    public void setAllowUnbound(boolean allowUnbound) {
        this.allowUnbound = allowUnbound;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public View onCreateGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_group, parent, false);
    }

    @Override
    public View onCreateChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_child, parent, false);
    }

    public FamilyViewHolder createHolder(Context context, View itemView, int type) {
        return new FamilyViewHolder(context, itemView, type);
    }

    /**
     * Every row type gets a FamilyViewHolder, which is why the casts in both bind methods below
     * hold for group and child rows.
     */
    @Override
    public ExpandableViewHolder createViewHolder(Context context, View root, int type) {
        return createHolder(context, root, type);
    }

    @Override
    public void bindChildItem(ExpandableViewHolder holder, int groupPosition, int childPosition, int flatPosition, Object item) {
        bindChildItem((FamilyViewHolder) holder, groupPosition, childPosition, flatPosition, (HisCardVo) item);
    }

    @Override
    public void bindGroupItem(ExpandableViewHolder holder, int groupPosition, int flatPosition, Object item) {
        bindGroupItem((FamilyViewHolder) holder, groupPosition, flatPosition, (FamilyVo) item);
    }

    public void bindGroupItem(FamilyViewHolder holder, int groupPosition, int flatPosition, FamilyVo familyVo) {
        //就诊人名字
        holder.nameText.setText(familyVo.getName());
        //选卡模式下有就诊卡时隐藏底部区域，否则显示
        if (selectMode) {
            // In select mode the bottom area is hidden when the patient has at least one card, and
            // shown when the card list is null or empty.
            holder.bottomLayout.setVisibility(familyVo.listHisBusCard != null
                    && familyVo.listHisBusCard.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            // Outside select mode the divider is hidden only under the last group; with 3
            // patients, for example, only groupPosition 2 has no divider.
            holder.groupDivider.setVisibility(groupPosition == familyList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
        }
        holder.statusText.setText(familyVo.hasCertificated() ? context.getString(R.string.family_certificated) :
                context.getString(R.string.family_un_certificated));//显示是否认证
        holder.cardNumText.setText(familyVo.idcard);
        holder.statusText.getDelegate().setBackgroundColor(
                ContextCompat.getColor(context,
                        familyVo.hasCertificated() ? R.color.main : R.color.orange)); //根据是否认证，选择状态背景颜色
        holder.tagImage.setVisibility(familyVo.relation.equals("0") ? View.VISIBLE : View.GONE);
        // 设置头像
        Glide.with(context).load("")
                .apply(new RequestOptions()
                        .signature(new ObjectKey(UUID.randomUUID().toString()))
                        .circleCrop().placeholder(familyVo.getHeaderIcon()).error(familyVo.getHeaderIcon()))
                .into(holder.headerImage);
        //点击就诊人
        holder.groupLayout.setOnClickListener(v -> {
            // The card list is read when the row is clicked, not when it is bound, so changes to
            // the same FamilyVo's card list made in between are seen.
            List<HisCardVo> cardList = familyVo.listHisBusCard;
            // A patient with no cards always gets the certification prompt, whether or not select
            // mode is on.
            if (cardList == null || cardList.size() <= 0) {
                showCertificateDialog(familyVo);
            } else if (!selectMode) {
                EventBus.getDefault().post(new Event("ChangeFamilyEvent", familyVo));
            } else {
                //选卡模式下只有一张卡时直接选中
                if (cardList.size() == 1) {
                    // Exactly one card is chosen directly, but it still goes through selectCard
                    // and its unbound-card check; with two or more cards the user must tap a child
                    // row.
                    selectCard(familyVo, cardList.get(0));
                } else {
                    ToastUtils.showLongToast("请选择就诊卡");
                }
            }
        });
    }

    /**
     * 点击分组未认证提示
     */
    private void showCertificateDialog(FamilyVo familyVo) {
        // The positive button closes the dialog and opens the certification screen with this
        // FamilyVo as a Parcelable; the negative button only closes the dialog.
        new MessageDialog.AlertDialogBuilder(context)
                .setMessage("就诊人" + familyVo.realname + "还未认证，现在去认证吗？")
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    ARouter.getInstance().build("/family/CertificateActivity")
                            .withParcelable("familyVo", familyVo)
                            .navigation();
                }).create().show();
    }

    public void bindChildItem(FamilyViewHolder holder, final int groupPosition, final int childPosition, int flatPosition, HisCardVo hisCardVo) {
        holder.cardInfoText.setText(hisCardVo.getCardNumAndBalance());
        // The group data is taken from familyList by position, so this list must match the groups
        // the base adapter displays.
        final ExpandableGroup<FamilyVo, HisCardVo> groupItem = familyList.get(groupPosition).getGroup();
        //显示卡项列表最后一项分割线
        if (childPosition == groupItem.getData().listHisBusCard.size() - 1) {
            holder.lastDivider.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        //点击卡项选卡
        RxViewUtils.throttledClicks(holder.childLayout,
                (v) -> selectCard(groupItem.getData(), hisCardVo));
    }

    /**
     * 选卡处理
     */
    private void selectCard(FamilyVo vo, HisCardVo card) {
        //未办卡且不允许选择未办卡时提示不能点击
        if (card.patientIsHasBusCard == 0 && !allowUnbound) {
            DialogUtils.showMessageDialog(context, card.getCardInfo() + "  未办卡，无法选择");
            return;
        }
        //完成选卡
        vo.patientBusCardId = card.patientBusCardId; //就诊卡id
        vo.cardNumber = card.patientBusCardNumber;   //就诊卡号
        // This uses the same event name as the non-select group click, so listeners receive the
        // patient either way and read the chosen card from its fields.
        EventBus.getDefault().post(new Event("ChangeFamilyEvent", vo));
    }

}
