/*
 * Holds one family member linked to a user account, with display helpers that turn raw codes into
 * label text, icons and colours, and Parcelable support so the object can be passed between
 * Android components. The helpers read only the object's own fields, except getCardInfo, which
 * formats a card passed in. writeToParcel and the Parcel constructor share one fixed field order,
 * and both card lists travel as typed lists rebuilt with the BaseCardVo and HisCardVo creators.
 */
package com.dallavan.common.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtils;
import com.dallavan.common.R;

import java.util.List;

public class FamilyVo implements Parcelable {
    public int uid;
    /**
     * 关联用户id
     */
    public int id;
    /**
     * 就诊卡号
     */
    public String patientcode;
    /**
     * 手机
     */
    public String mobile;
    /**
     * 关联人姓名
     */
    public String realname;
    /**
     * 与关联用户关系
     */
    public String relation;
    /**
     * 性别 0：为女；1：为男
     */
    public int sexcode;
    /**
     * 生日
     */
    public long birthdate;
    /**
     * 证件类型
     */
    public String cardtype;
    /**
     * 证件号码
     */
    public String idcard;
    /**
     * 用户是否存在
     */
    public int activated;
    /**
     * 认证状态 0：未认证，1：已认证
     */
    public String certificationValidityPeriod;
    /**
     * 门诊就诊卡号
     */
    public String outpatientCardNo;
    /**
     * 门诊就诊卡ID
     */
    public int outpatientCardId;
    public List<BaseCardVo> listBasAccountCard;
    public List<HisCardVo> listHisBusCard;
    public String patientBusCardId;

    public String cardNumber;
    /**
     * 住院卡号
     */
    public String inHosNumber;

    public boolean isLastOne;

    /**
     * Falls back to the shortened name when cardNumber is null or empty; otherwise it appends the
     * number in parentheses, so name "ABC" and card "123" give "ABC(123)".
     */
    public String getNameAndCardNumber() {
        if (TextUtils.isEmpty(cardNumber)) {
            return getName();
        }
        return getName() + "(" + cardNumber + ")";
    }

    /**
     * A null name yields an empty string. A name longer than six characters is cut to its first
     * four plus "...", so a seven-character name becomes four characters and an ellipsis, while a
     * six-character name is returned whole.
     */
    public String getName() {
        if (realname == null) {
            return "";
        }
        if (realname.length() > 6) {
            return realname.substring(0, 4) + "...";
        }
        return realname;
    }

    /**
     * Only sexcode 1 maps to male; 0 and any other value fall through to female.
     */
    public String getSex() {
        if (sexcode == 1) {
            return "男";
        }
        return "女";
    }

    public String getAge() {
        return DateUtils.getAge(birthdate) + "岁";
    }

    /**
     * True only when relation is the string "0", the same code getRelation labels as self; null
     * gives false.
     */
    public boolean isLoginUser() {
        if (relation != null && relation.equals("0")) {
            return true;
        }
        return false;
    }

    public String getBirthday() {
        return DateUtils.formatTimestamp(DateUtils.dateFormat, birthdate);
    }

    /**
     * Only the string "1" counts as certificated; null, "0" or anything else gives false.
     * getCertificateStr and getCertificateColor both branch on this result.
     */
    public boolean hasCertificated() {
        if (certificationValidityPeriod != null && certificationValidityPeriod.equals("1")) {
            return true;
        }
        return false;
    }

    public String getCertificateStr() {
        if (hasCertificated()) {
            return "认证管理";
        }
        return "去认证";
    }

    /**
     * Resolves a colour resource through the given context, so a usable Context is required;
     * certificated members get the main colour, all others deep orange.
     */
    public int getCertificateColor(Context context) {
        if (hasCertificated()) {
            return ContextCompat.getColor(context, R.color.main);
        }
        return ContextCompat.getColor(context, R.color.deep_orange);
    }

    /**
     * Maps relation codes "0" to "7" to labels and returns an empty string for any other code;
     * relation must not be null, because a switch on a null String throws NullPointerException.
     */
    public String getRelation() {
        switch (relation) {
            case "0":
                return "本人";
            case "1":
                return "父母";
            case "2":
                return "夫妻";
            case "3":
                return "子女";
            case "4":
                return "孙(女)或外孙(女)";
            case "5":
                return "祖父母或外祖父母";
            case "6":
                return "兄弟姐妹";
            case "7":
                return "其他";
        }
        return "";
    }

    /**
     * Ignores this member's own fields and formats the card passed in; a null card throws
     * NullPointerException.
     */
    public String getCardInfo(HisCardVo hisCardVo) {
        return hisCardVo.getCardInfo();
    }

    /**
     * Follows the same rule as getSex: only sexcode 1 picks the male drawable.
     */
    public int getHeaderIcon() {
        if (sexcode == 1) {
            return R.drawable.common_male;
        }
        return R.drawable.common_female;
    }

    /**
     * Builds an empty object to be filled field by field; numbers start at zero, booleans at false
     * and references at null.
     */
    public FamilyVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.id);
        dest.writeString(this.mobile);
        dest.writeString(this.realname);
        dest.writeInt(this.sexcode);
        dest.writeLong(this.birthdate);
        dest.writeString(this.cardtype);
        dest.writeString(this.idcard);
        dest.writeString(this.relation);
        dest.writeInt(this.activated);
        dest.writeString(this.patientcode);
        dest.writeString(this.certificationValidityPeriod);
        dest.writeString(this.outpatientCardNo);
        dest.writeInt(this.outpatientCardId);
        dest.writeTypedList(this.listBasAccountCard);
        dest.writeTypedList(this.listHisBusCard);
        dest.writeString(this.patientBusCardId);
        dest.writeString(this.cardNumber);
        dest.writeString(this.inHosNumber);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; any non-zero byte restores isLastOne as
     * true. The card lists come back as new lists built with each card type's CREATOR.
     */
    protected FamilyVo(Parcel in) {
        this.uid = in.readInt();
        this.id = in.readInt();
        this.mobile = in.readString();
        this.realname = in.readString();
        this.sexcode = in.readInt();
        this.birthdate = in.readLong();
        this.cardtype = in.readString();
        this.idcard = in.readString();
        this.relation = in.readString();
        this.activated = in.readInt();
        this.patientcode = in.readString();
        this.certificationValidityPeriod = in.readString();
        this.outpatientCardNo = in.readString();
        this.outpatientCardId = in.readInt();
        this.listBasAccountCard = in.createTypedArrayList(BaseCardVo.CREATOR);
        this.listHisBusCard = in.createTypedArrayList(HisCardVo.CREATOR);
        this.patientBusCardId = in.readString();
        this.cardNumber = in.readString();
        this.inHosNumber = in.readString();
        this.isLastOne = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FamilyVo> CREATOR = new Creator<FamilyVo>() {
        @Override
        public FamilyVo createFromParcel(Parcel source) {
            return new FamilyVo(source);
        }

        @Override
        public FamilyVo[] newArray(int size) {
            return new FamilyVo[size];
        }
    };
}
