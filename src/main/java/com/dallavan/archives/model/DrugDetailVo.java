/*
 * Describes one drug line of a prescription and turns it into display text. The three getters take
 * a boolean flag that picks which group of fields they read and join those fields into a single
 * string. writeToParcel and the Parcel constructor move all 38 fields in identical order. CREATOR
 * lets PayPrescriptionVo and PrescriptionVo rebuild their drug lists from a Parcel.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DrugDetailVo implements Parcelable {
    //西药处方数据
    public String drugName;
    public String drugSpecifications;
    public String drugQuantum;
    public String drugUnit;
    public String drugPrice;
    public String drugConsumption;
    public String drugFrequency;
    public String routeMedication;
    public String drugUsage;
    public String drugAmount;
    public String skinTestSign;
    public String specialSign;
    public String dayTimes;
    public String takeDays;
    public String minUnit;
    public String herbsDose;
    public String usageCode;
    public String totalAmount;
    public String quantity;
    //成药方&草药方
    public String drugRecordId;
    public String dose;
    public String drugType;
    public String drugId;

    public String doseUnit;
    public String groupId;
    public String inputDoseUnit;
    public String unit;
    public String factoryName;
    public String tips;
    public String inputDose;
    public String frequencyName;
    public String recipeId;
    public String specification;
    public String feeClass;
    public String frequencyCode;
    public String usage;
    public String price;
    public String factoryCode;

    public DrugDetailVo() {
    }

    /**
     * With the flag set, joins drugName and specification with two spaces; otherwise joins
     * drugName and drugSpecifications. For example, "Aspirin" and "100mg" give "Aspirin  100mg".
     */
    public String getNameAndSpecifications(boolean isPayPrescription){
        if(isPayPrescription) {
            return drugName + "  " + specification;
        }else{
            return drugName + "  " + drugSpecifications;
        }
    }

    /**
     * Appends the unit directly to the amount with no separator. With the flag set, quantity "2"
     * and unit "box" give "2box"; otherwise drugQuantum and drugUnit are joined the same way.
     */
    public String getDrugNumber(boolean isPayPrescription){
        if (isPayPrescription){
            return this.quantity + unit;
        }else{
            return this.drugQuantum + drugUnit;
        }
    }

    /**
     * Builds the usage line from three parts separated by two spaces each. The flagged branch
     * reads dose, dayTimes and usage, which takes dayTimes from the first field block and the
     * other two from the later block. The other branch reads drugConsumption, drugFrequency and
     * drugUsage.
     */
    public String getUseMethod(boolean isPayPrescription){
        if (isPayPrescription){
            return this.dose + "  " + this.dayTimes+ "  " + this.usage;
        }else{
            return this.drugConsumption + "  " + this.drugFrequency+ "  " + this.drugUsage;
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These 38 writeString calls define the layout. A Parcel stores values by position, not by
        // name, so the constructor below must read the same fields in the same order.
        dest.writeString(this.drugName);
        dest.writeString(this.drugSpecifications);
        dest.writeString(this.drugQuantum);
        dest.writeString(this.drugUnit);
        dest.writeString(this.drugPrice);
        dest.writeString(this.drugConsumption);
        dest.writeString(this.drugFrequency);
        dest.writeString(this.routeMedication);
        dest.writeString(this.drugUsage);
        dest.writeString(this.drugAmount);
        dest.writeString(this.skinTestSign);
        dest.writeString(this.specialSign);
        dest.writeString(this.dayTimes);
        dest.writeString(this.takeDays);
        dest.writeString(this.minUnit);
        dest.writeString(this.herbsDose);
        dest.writeString(this.usageCode);
        dest.writeString(this.totalAmount);
        dest.writeString(this.quantity);
        dest.writeString(this.drugRecordId);
        dest.writeString(this.dose);
        dest.writeString(this.drugType);
        dest.writeString(this.drugId);
        dest.writeString(this.doseUnit);
        dest.writeString(this.groupId);
        dest.writeString(this.inputDoseUnit);
        dest.writeString(this.unit);
        dest.writeString(this.factoryName);
        dest.writeString(this.tips);
        dest.writeString(this.inputDose);
        dest.writeString(this.frequencyName);
        dest.writeString(this.recipeId);
        dest.writeString(this.specification);
        dest.writeString(this.feeClass);
        dest.writeString(this.frequencyCode);
        dest.writeString(this.usage);
        dest.writeString(this.price);
        dest.writeString(this.factoryCode);
    }

    /**
     * Reached through CREATOR. Each readString consumes the next value, so one missing or extra
     * read shifts every later field.
     */
    protected DrugDetailVo(Parcel in) {
        this.drugName = in.readString();
        this.drugSpecifications = in.readString();
        this.drugQuantum = in.readString();
        this.drugUnit = in.readString();
        this.drugPrice = in.readString();
        this.drugConsumption = in.readString();
        this.drugFrequency = in.readString();
        this.routeMedication = in.readString();
        this.drugUsage = in.readString();
        this.drugAmount = in.readString();
        this.skinTestSign = in.readString();
        this.specialSign = in.readString();
        this.dayTimes = in.readString();
        this.takeDays = in.readString();
        this.minUnit = in.readString();
        this.herbsDose = in.readString();
        this.usageCode = in.readString();
        this.totalAmount = in.readString();
        this.quantity = in.readString();
        this.drugRecordId = in.readString();
        this.dose = in.readString();
        this.drugType = in.readString();
        this.drugId = in.readString();
        this.doseUnit = in.readString();
        this.groupId = in.readString();
        this.inputDoseUnit = in.readString();
        this.unit = in.readString();
        this.factoryName = in.readString();
        this.tips = in.readString();
        this.inputDose = in.readString();
        this.frequencyName = in.readString();
        this.recipeId = in.readString();
        this.specification = in.readString();
        this.feeClass = in.readString();
        this.frequencyCode = in.readString();
        this.usage = in.readString();
        this.price = in.readString();
        this.factoryCode = in.readString();
    }

    /**
     * Required by the Parcelable contract. PayPrescriptionVo and PrescriptionVo pass it to
     * createTypedArrayList to rebuild their drug lists.
     */
    public static final Creator<DrugDetailVo> CREATOR = new Creator<DrugDetailVo>() {
        @Override
        public DrugDetailVo createFromParcel(Parcel source) {
            return new DrugDetailVo(source);
        }

        @Override
        public DrugDetailVo[] newArray(int size) {
            return new DrugDetailVo[size];
        }
    };
}
