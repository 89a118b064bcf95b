/*
 * Checks ParkFeeCalculator.calculateFee on rules built as JSON and parsed by Gson into
 * ParkRulesBean. A rule has a freeTime in minutes and "firstday" periods in milliseconds of the
 * day, each with a charge mode. The cases cover the free time, modes 0 to 3 (free, full amount,
 * timed and ladder), the maxAmount cap and stays that span periods. Times passed to calculateFee
 * are milliseconds, built from MIN.
 */
package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.util.ParkFeeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fee rules behind the park detail's price: free time, the four charge modes and periods. */
@RunWith(RobolectricTestRunner.class)
public class ParkFeeCalculatorTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60000;

    /**
     * freeTime is in minutes, and days are period objects joined into the "firstday" array.
     */
    private static ParkRulesBean rule(int freeTime, String... days) {
        return new Gson().fromJson("{\"freeTime\":" + freeTime + ",\"firstday\":[" + String.join(",", days) + "]}", ParkRulesBean.class);
    }

    /**
     * start and end are milliseconds since midnight; mode is raw JSON inserted as modeResult.
     */
    private static String day(int start, int end, String mode) {
        return "{\"startMillisecond\":" + start + ",\"endMillisecond\":" + end + ",\"modeResult\":" + mode + "}";
    }

    /**
     * One period spanning the whole day, from 0 to 86400000 ms.
     */
    private static ParkRulesBean oneDay(int freeTime, String mode) {
        return rule(freeTime, "{\"startMillisecond\":0,\"endMillisecond\":86400000,\"modeResult\":" + mode + "}");
    }

    @Test
    public void staysWithinFreeTimeCostNothing() {
        // A 15-minute stay inside 15 free minutes costs 0, even under a mode that would charge 40.
        assertEquals(0, ParkFeeCalculator.calculateFee(0, 15 * MIN, oneDay(15, "{\"type\":1,\"maxAmount\":\"40\"}")), 0);
    }

    @Test
    public void freeModeAndFullAmountMode() {
        assertEquals(0, ParkFeeCalculator.calculateFee(0, 90 * MIN, oneDay(15, "{\"type\":0}")), 0);
        // Mode 1 charges maxAmount, 40, for a 90-minute stay.
        assertEquals(40, ParkFeeCalculator.calculateFee(0, 90 * MIN, oneDay(15, "{\"type\":1,\"maxAmount\":\"40\"}")), 0);
    }

    @Test
    public void timedModeRoundsUpStartedUnitsAndCapsAtMaxAmount() {
        // Mode 2 charges unitRate per started unitTime: 4 units × 3 = 12.
        String timed = "{\"type\":2,\"unitTime\":30,\"unitRate\":3,\"maxAmount\":\"%s\"}";
        // 95 minutes are four started half hours.
        assertEquals(12, ParkFeeCalculator.calculateFee(0, 95 * MIN, oneDay(0, String.format(timed, "40"))), 0);
        // A maxAmount of 10 caps the 12.
        assertEquals(10, ParkFeeCalculator.calculateFee(0, 95 * MIN, oneDay(0, String.format(timed, "10"))), 0);
        // No max amount means no cap.
        assertEquals(12, ParkFeeCalculator.calculateFee(0, 95 * MIN, oneDay(0, String.format(timed, ""))), 0);
    }

    @Test
    public void ladderModeChargesEachStepAtItsOwnRate() {
        // Mode 3 takes each step's amount per started unit while the stay is inside that step's
        // startTime to endTime, in minutes.
        String ladder = "{\"type\":3,\"unitTime\":30,\"maxAmount\":\"%s\",\"modeTime\":["
                + "{\"startTime\":0,\"endTime\":60,\"amount\":2},{\"startTime\":60,\"endTime\":1440,\"amount\":3}]}";
        // First hour: 2 units x 2; then 40 minutes: 2 units x 3.
        assertEquals(10, ParkFeeCalculator.calculateFee(0, 100 * MIN, oneDay(0, String.format(ladder, "40"))), 0);
        // A maxAmount of 8 caps the ladder's 10. Below, 20 minutes is one started unit at 2.
        assertEquals(8, ParkFeeCalculator.calculateFee(0, 100 * MIN, oneDay(0, String.format(ladder, "8"))), 0);
        // Within the first step only.
        assertEquals(2, ParkFeeCalculator.calculateFee(0, 20 * MIN, oneDay(0, String.format(ladder, "40"))), 0);
    }

    @Test
    public void stayAcrossPeriodsAddsEachPeriodAndSkipsPastOnes() {
        String timed = "{\"type\":2,\"unitTime\":30,\"unitRate\":3,\"maxAmount\":\"40\"}";
        // In the second case, 1:30 to 2:00 is only half of the full-amount period, yet the whole 5
        // is charged and the free period adds nothing.
        ParkRulesBean r = rule(0, day(0, 3600000, timed), day(3600000, 7200000, "{\"type\":1,\"maxAmount\":\"5\"}"),
                day(7200000, 86400000, "{\"type\":0}"));
        // 0:00-1:00 timed (6), 1:00-2:00 full amount (5), after 2:00 free.
        assertEquals(11, ParkFeeCalculator.calculateFee(0, 180 * MIN, r), 0);
        // Starting at 1:30 skips the first period.
        assertEquals(5, ParkFeeCalculator.calculateFee(90 * MIN, 180 * MIN, r), 0);
    }
}
