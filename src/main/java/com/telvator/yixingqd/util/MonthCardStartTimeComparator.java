/*
 * Orders MonthCardInfo by card start time, earliest first. Equal start times compare as 0, so a
 * stable sort keeps their input order.
 */
package com.telvator.yixingqd.util;

import com.telvator.yixingqd.model.bean.MonthCardInfo;

import java.util.Comparator;

/**
 * 月卡开始时间排序
 */
public class MonthCardStartTimeComparator implements Comparator<MonthCardInfo> {
    @Override
    public int compare(MonthCardInfo lhs, MonthCardInfo rhs) {
        if (lhs.getCard_starttime() > rhs.getCard_starttime()) {
            return 1;
        }
        return lhs.getCard_starttime() < rhs.getCard_starttime() ? -1 : 0;
    }
}
