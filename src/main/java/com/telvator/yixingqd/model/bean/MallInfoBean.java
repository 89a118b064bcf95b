/*
 * Describes one merchant entry: address, description, discount values, distance, coordinates,
 * merchant id and name, phone, image list, Intruction list, merchant type codes and a
 * ReferencePrice list. It implements Parcelable, and MallResponse holds a list of these entries.
 * writeToParcel and the Parcel constructor must move the fields in exactly the same order, and
 * that order differs from the declaration order.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MallInfoBean implements Parcelable {

    private String address;
    private String description;
    private int discount;
    private String discountId;
    private String discountInfo;
    /**
     * distance is an int and lat and lng are doubles. Nothing here computes distance from the
     * coordinates.
     */
    private int distance;
    private double lat;
    private double lng;
    private String merchantId;
    private String merchantName;
    private String otherInfo;
    private int reduce;
    private int targetUser;
    private String telphone;
    private int threhold;
    private int type;
    /**
     * The four list fields are stored and returned by reference and are null until they are set.
     * After a Parcel round trip, only merchantType is guaranteed to be non-null.
     */
    private List<String> image;
    private List<Intruction> intruction;
    private List<Integer> merchantType;
    private List<ReferencePrice> referencePrice;
    private int YesOrNoDiscount;
    private String simage;

    public MallInfoBean() {
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscount() {
        return discount;
    }

    public String getDiscountId() {
        return discountId;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public int getDistance() {
        return distance;
    }

    public List<String> getImage() {
        return image;
    }

    public List<Intruction> getIntruction() {
        return intruction;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public List<Integer> getMerchantType() {
        return merchantType;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public int getReduce() {
        return reduce;
    }

    public List<ReferencePrice> getReferencePrice() {
        return referencePrice;
    }

    public String getSimage() {
        return simage;
    }

    public int getTargetUser() {
        return targetUser;
    }

    public String getTelphone() {
        return telphone;
    }

    public int getThrehold() {
        return threhold;
    }

    public int getType() {
        return type;
    }

    public int getYesOrNoDiscount() {
        return YesOrNoDiscount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public void setIntruction(List<Intruction> intruction) {
        this.intruction = intruction;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantType(List<Integer> merchantType) {
        this.merchantType = merchantType;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setReduce(int reduce) {
        this.reduce = reduce;
    }

    public void setReferencePrice(List<ReferencePrice> referencePrice) {
        this.referencePrice = referencePrice;
    }

    public void setSimage(String simage) {
        this.simage = simage;
    }

    public void setTargetUser(int targetUser) {
        this.targetUser = targetUser;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setThrehold(int threhold) {
        this.threhold = threhold;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYesOrNoDiscount(int yesOrNoDiscount) {
        YesOrNoDiscount = yesOrNoDiscount;
    }

    @Override
    public String toString() {
        // Prints merchantId without quotes even though it is a String. The output leaves out
        // discountId and simage, so those two values never appear here.
        return "MallInfoBean{" +
                "targetUser=" + targetUser +
                ", threhold=" + threhold +
                ", lng=" + lng +
                ", type=" + type +
                ", otherInfo='" + otherInfo + '\'' +
                ", reduce=" + reduce +
                ", discount=" + discount +
                ", telphone='" + telphone + '\'' +
                ", distance=" + distance +
                ", referencePrice=" + referencePrice +
                ", discountInfo='" + discountInfo + '\'' +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantId=" + merchantId +
                ", YesOrNoDiscount=" + YesOrNoDiscount +
                ", intruction=" + intruction +
                ", lat=" + lat +
                ", image=" + image +
                ", merchantType=" + merchantType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads fields in this same order. A field that is added or moved
        // must go to the same position in both places; otherwise every later value is read from
        // the wrong offset.
        dest.writeInt(this.targetUser);
        dest.writeInt(this.threhold);
        dest.writeDouble(this.lng);
        dest.writeInt(this.type);
        dest.writeString(this.otherInfo);
        dest.writeInt(this.reduce);
        dest.writeInt(this.discount);
        dest.writeString(this.telphone);
        dest.writeInt(this.distance);
        // writeTypedList writes each ReferencePrice through its own writeToParcel, so that class's
        // format is part of this one. A null list is written as a -1 count, which
        // createTypedArrayList turns back into null.
        dest.writeTypedList(this.referencePrice);
        dest.writeString(this.discountInfo);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeString(this.merchantName);
        dest.writeString(this.discountId);
        dest.writeString(this.merchantId);
        dest.writeInt(this.YesOrNoDiscount);
        // Same scheme for Intruction, whose writeToParcel writes only content.
        dest.writeTypedList(this.intruction);
        dest.writeDouble(this.lat);
        // writeStringList keeps the list length and any null entries, and createStringArrayList
        // restores them.
        dest.writeStringList(this.image);
        // writeList writes each Integer with a type tag, and readList needs that tag to rebuild
        // the values.
        dest.writeList(this.merchantType);
        dest.writeString(this.simage);
    }

    /**
     * Called by CREATOR.createFromParcel. Because it is protected, it is reachable only from this
     * package and from subclasses.
     */
    protected MallInfoBean(Parcel in) {
        this.targetUser = in.readInt();
        this.threhold = in.readInt();
        this.lng = in.readDouble();
        this.type = in.readInt();
        this.otherInfo = in.readString();
        this.reduce = in.readInt();
        this.discount = in.readInt();
        this.telphone = in.readString();
        this.distance = in.readInt();
        this.referencePrice = in.createTypedArrayList(ReferencePrice.CREATOR);
        this.discountInfo = in.readString();
        this.address = in.readString();
        this.description = in.readString();
        this.merchantName = in.readString();
        this.discountId = in.readString();
        this.merchantId = in.readString();
        this.YesOrNoDiscount = in.readInt();
        this.intruction = in.createTypedArrayList(Intruction.CREATOR);
        this.lat = in.readDouble();
        this.image = in.createStringArrayList();
        // A fresh ArrayList is created before readList fills it, so merchantType is never null
        // after unparceling. A null list written earlier comes back as an empty list.
        this.merchantType = new ArrayList<Integer>();
        in.readList(this.merchantType, Integer.class.getClassLoader());
        this.simage = in.readString();
    }

    /**
     * Parcel finds this field by its name CREATOR when readParcelable rebuilds a MallInfoBean, so
     * it must stay public, static and named exactly this. createTypedArrayList can also be passed
     * it directly.
     */
    public static final Parcelable.Creator<MallInfoBean> CREATOR = new Parcelable.Creator<MallInfoBean>() {
        @Override
        public MallInfoBean createFromParcel(Parcel source) {
            return new MallInfoBean(source);
        }

        @Override
        public MallInfoBean[] newArray(int size) {
            return new MallInfoBean[size];
        }
    };
}
