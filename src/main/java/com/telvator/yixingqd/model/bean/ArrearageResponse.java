package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

/**
 * Reply of the arrears queries: one page of unpaid orders.
 */
public class ArrearageResponse {
    public ArrayList<ArrearageBean> data;
}
