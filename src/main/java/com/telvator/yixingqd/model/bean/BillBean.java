/*
 * Groups one date string with the list of bill records that belong to it.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

/**
 * Public fields and no accessors, so each starts at null until assigned directly.
 */
public class BillBean {
    public String date;
    public ArrayList<BillInfo> recordList;
}
