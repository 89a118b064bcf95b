/*
 * Carries one ticket's data (a name, two long day values, state, money and several int and string
 * fields) plus a local isSelect flag, and lets Android pass it between components through Parcel.
 * writeToParcel flattens every field in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is the entry point Android uses to rebuild instances and arrays.
 * Getters and setters only copy values.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketsBean implements Parcelable {

    private String ticket_name;
    private long beginday;
    private long limitday;
    private int state;
    private double money;

    private String cname;
    private int utime;
    private int pmoney;
    private int type;
    private int isbuy;
    private int exp;
    private String desc;
    private String id;

    /**
     * Carried through the parcel along with the other fields, so a selection made on one screen is
     * still set on the copy rebuilt from the Parcel.
     */
    private boolean isSelect;


    public String getTicket_name() {
        return ticket_name;
    }

    public void setTicket_name(String ticket_name) {
        this.ticket_name = ticket_name;
    }

    public long getBeginday() {
        return beginday;
    }

    public void setBeginday(long beginday) {
        this.beginday = beginday;
    }

    public long getLimitday() {
        return limitday;
    }

    public void setLimitday(long limitday) {
        this.limitday = limitday;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getCname() {

        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getUtime() {
        return utime;
    }

    public void setUtime(int utime) {
        this.utime = utime;
    }

    public int getPmoney() {
        return pmoney;
    }

    public void setPmoney(int pmoney) {
        this.pmoney = pmoney;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public TicketsBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object that Parcel
        // needs to be told about.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is a contract with the Parcel constructor below: adding, removing
        // or reordering a field on one side without the other makes every later read pick up the
        // wrong bytes.
        dest.writeString(this.ticket_name);
        dest.writeLong(this.beginday);
        dest.writeLong(this.limitday);
        dest.writeInt(this.state);
        dest.writeDouble(this.money);
        dest.writeString(this.cname);
        dest.writeInt(this.utime);
        dest.writeInt(this.pmoney);
        dest.writeInt(this.type);
        dest.writeInt(this.isbuy);
        dest.writeInt(this.exp);
        dest.writeString(this.desc);
        dest.writeString(this.id);
        // Parcel has no boolean write in this form, so the flag is stored as a byte; true becomes
        // 1, and the reader turns any non-zero byte back into true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, for example the two longs for
     * beginday and limitday come right after ticket_name and before state.
     */
    protected TicketsBean(Parcel in) {
        this.ticket_name = in.readString();
        this.beginday = in.readLong();
        this.limitday = in.readLong();
        this.state = in.readInt();
        this.money = in.readDouble();
        this.cname = in.readString();
        this.utime = in.readInt();
        this.pmoney = in.readInt();
        this.type = in.readInt();
        this.isbuy = in.readInt();
        this.exp = in.readInt();
        this.desc = in.readString();
        this.id = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name when unparceling; createFromParcel delegates to
     * the protected constructor, and newArray just allocates an empty array of the requested size.
     */
    public static final Creator<TicketsBean> CREATOR = new Creator<TicketsBean>() {
        @Override
        public TicketsBean createFromParcel(Parcel source) {
            return new TicketsBean(source);
        }

        @Override
        public TicketsBean[] newArray(int size) {
            return new TicketsBean[size];
        }
    };
}
