package com.telvator.yixingqd.ui.fragment;

//充电订单
public class ChargeOrderFragment {
}
