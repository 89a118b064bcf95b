/*
 * Wraps a list of dated bill groups; the list stays null until assigned.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class BillResponse {
    public ArrayList<BillBean> result;
}
