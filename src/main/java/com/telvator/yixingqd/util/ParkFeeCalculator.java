/*
 * Computes a parking fee from an entry time and an exit time in milliseconds, using a rule made of
 * consecutive charging periods. calculateFee returns zero within the free minutes. Otherwise it
 * walks the periods in list order, charges the part of the stay that falls in each according to
 * that period's mode, and moves the start forward into the next period until the exit time is
 * reached. Tiered periods delegate to calculateModeFee, which sums the minute tiers.
 */
package com.telvator.yixingqd.util;

import com.telvator.yixingqd.model.bean.ModeResultBean;
import com.telvator.yixingqd.model.bean.ModeTimeBean;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.model.bean.parkRule.FirstdayBean;

/**
 * parkFeeCalculator 停车费用计算工具类
 *
 */
public class ParkFeeCalculator {

    /**
     * 计算停车费
     *
     * @param startMilli
     * @param millis
     * @param parkRule
     * @return double
     */
    public static double calculateFee(long startMilli, long millis,
                                      ParkRulesBean parkRule) {

        double amount = 0;
        // Counts whole minutes, truncated, so 59.9 seconds counts as 0. A stay no longer than the
        // free time costs nothing; for example, free time 15 and a 15-minute stay cost 0.
        long untilTime = (millis - startMilli) / 60000;

        Logger.logInfo("untilTime:" + untilTime + ",freeTime:"
                + parkRule.getFreeTime());
        if (parkRule.getFreeTime() >= untilTime) {
            return 0;
        }

        long end = 0;
        // 获取所有周期费用总和
        for (FirstdayBean day : parkRule.getFirstday()) {

            Logger.logInfo("startMilli:" + startMilli + ",end:"
                    + day.getEndMillisecond());

            // Periods ending at or before the current start are skipped, so the list is expected
            // in time order.
            if (startMilli >= day.getEndMillisecond()) {
                continue;
            }

            // 当前周期的费用
            double dayAmount;
            switch (day.getModeResult().getType()) {
                case 0:
                    // 无收费
                    dayAmount = 0;
                    break;
                case 1:
                    // 全额最高收费
                    dayAmount = day.getModeResult().getMaxAmount();
                    break;
                case 2:
                    // 计时收费
                    end = Math.min(millis, day.getEndMillisecond());
                    // With whole-number fields this rounds up to whole units: 95 minutes with
                    // 30-minute units at rate 2 gives (95+29)/30 = 4 units, or 8.0. A negative max
                    // amount means no cap.
                    dayAmount = ((end - startMilli) / 60000
                            + day.getModeResult().getUnitTime() - 1)
                            / day.getModeResult().getUnitTime()
                            * day.getModeResult().getUnitRate();
                    if (dayAmount > day.getModeResult().getMaxAmount()
                            && day.getModeResult().getMaxAmount() >= 0) {
                        dayAmount = day.getModeResult().getMaxAmount();
                    }
                    Logger.logInfo("COUPON_TIME timeAmount" + dayAmount);
                    break;
                case 3:
                    // 时间段收费
                    end = Math.min(millis, day.getEndMillisecond());
                    // 完成一个周期费用计算
                    dayAmount = calculateModeFee(end - startMilli,
                            day.getModeResult());
                    if (day.getModeResult().getMaxAmount() >= 0) {
                        dayAmount = Math.min(dayAmount, day.getModeResult()
                                .getMaxAmount());
                    }
                    break;
                default:
                    dayAmount = 0;
                    break;
            }

            // 累加有效周期费用
            amount += dayAmount;

            Logger.logInfo("startMilli:" + startMilli + ",endMilli:" + end
                    + ",sumAmount:" + amount + ",type:"
                    + day.getModeResult().getType());

            // Stops once the exit falls inside this period; otherwise the stay continues into the
            // next one.
            if (millis <= day.getEndMillisecond()) {
                break;
            }

            // 切割下一个周期时间
            if (day.getModeResult().getType() == 2
                    || day.getModeResult().getType() == 3) {
                // 超出完整计费单元的毫秒数
                long beyoundMilli = day.getModeResult().getUnitTime() == 0 ? 0
                        : (startMilli - day.getStartMillisecond())
                        % (day.getModeResult().getUnitTime() * 60 * 1000);
                Logger.logInfo("startMilli:" + startMilli + ",StartMilli:"
                        + day.getStartMillisecond());
                Logger.logInfo("beyoundMilli" + beyoundMilli + "UnitTime"
                        + day.getModeResult().getUnitTime());
                // Carries the offset into the current unit over the period boundary. A period
                // starting at 0, entered at 10 minutes with 30-minute units, makes the next period
                // start 10 minutes after its end. A unit time of 0 gives an offset of 0 and avoids
                // a modulo by zero.
                startMilli = day.getEndMillisecond() + beyoundMilli;
            } else {
                startMilli = day.getEndMillisecond();
            }
            Logger.logInfo("startMilli:" + startMilli + ",millis:" + millis);
            if (startMilli >= millis) {
                break;
            }

        }
        return amount;
    }


    /**
     * 计费
     *
     * @param duration   毫秒
     * @param modeResult
     * @return double
     */
    private static double calculateModeFee(long duration, ModeResultBean modeResult) {
        double amount = 0;
        // Negative durations and missing or empty tier lists cost 0.
        if (duration < 0 || modeResult == null || modeResult.getModeTime() == null || modeResult.getModeTime().size() == 0)
            return amount;

        //得到停车时间 ----分钟
        long useTime = (int) duration / (60 * 1000);

        // The int cast applies to duration before the division by 60000, so useTime is correct in
        // minutes only while duration fits in an int. Tiers are read in order: each one ending
        // below useTime is charged in full, the one containing useTime is charged up to it, and
        // the loop stops there. Example with 30-minute units: for tiers 0–60 at 5 and 60–180 at 3,
        // 100 minutes cost 2×5 + 2×3 = 16.
        for (ModeTimeBean modeTime : modeResult.getModeTime()) {

            if (useTime > modeTime.getEndTime()) {
                //如果时长跨阶梯
                if (modeResult.getUnitTime() != 0) {
                    amount += (modeTime.getEndTime() - modeTime.getStartTime() + modeResult.getUnitTime() - 1) / modeResult.getUnitTime() * modeTime.getAmount();

                }
                continue;
            }
            // A stay ending at or before this tier's start adds nothing, and a unit time of 0 also
            // skips the charge.
            if (useTime > modeTime.getStartTime() && modeResult.getUnitTime() != 0) {
                amount += (useTime - modeTime.getStartTime() + modeResult.getUnitTime() - 1) / modeResult.getUnitTime() * modeTime.getAmount();
            }
            break;
        }
        return amount;
    }


}
