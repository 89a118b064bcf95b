/*
 * Holds a fee schedule as plain data. The outer bean carries a free-time count, two fee-standard
 * texts, a current time, and one list for each of two days. Each day entry pairs a start/end
 * window with a mode result. The mode result holds a unit rate, a maximum amount, a unit time, a
 * type code and a list of time bands, each with its own amount. Nothing in this file computes with
 * or checks these values, so any meaning of a rate or band comes from the code that reads them.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class BaseBaseBean {

    /**
     * Primitive fields such as this start at 0, and the reference fields start at null, until a
     * setter runs. A reader cannot tell an unset value from an explicit 0.
     */
    private int freeTime;
    private String expenseStandard;
    /**
     * The only long in the schedule. The day windows below are int, so they top out at 2147483647,
     * while this field can hold values past that range.
     */
    private long currentTime;
    /**
     * Stored separately from expenseStandard. No code here derives one text from the other or
     * keeps them consistent, so each must be set on its own.
     */
    private String expenseStandardSimple;
    /**
     * The getter returns, and the setter stores, the same list reference. Changes made through the
     * returned list change this bean's state, and the list stays null until setFirstday is called.
     */
    private List<FirstdayBean> firstday;
    private List<SeconddayBean> secondday;

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public String getExpenseStandard() {
        return expenseStandard;
    }

    public void setExpenseStandard(String expenseStandard) {
        this.expenseStandard = expenseStandard;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getExpenseStandardSimple() {
        return expenseStandardSimple;
    }

    public void setExpenseStandardSimple(String expenseStandardSimple) {
        this.expenseStandardSimple = expenseStandardSimple;
    }

    public List<FirstdayBean> getFirstday() {
        return firstday;
    }

    public void setFirstday(List<FirstdayBean> firstday) {
        this.firstday = firstday;
    }

    public List<SeconddayBean> getSecondday() {
        return secondday;
    }

    public void setSecondday(List<SeconddayBean> secondday) {
        this.secondday = secondday;
    }

    /**
     * One window of the first-day schedule. Start and end are stored as given, with no check that
     * start is at or below end.
     */
    public static class FirstdayBean {

        private int startMillisecond;
        private int endMillisecond;
        private ModeResultBean modeResult;

        public int getStartMillisecond() {
            return startMillisecond;
        }

        public void setStartMillisecond(int startMillisecond) {
            this.startMillisecond = startMillisecond;
        }

        public int getEndMillisecond() {
            return endMillisecond;
        }

        public void setEndMillisecond(int endMillisecond) {
            this.endMillisecond = endMillisecond;
        }

        public ModeResultBean getModeResult() {
            return modeResult;
        }

        public void setModeResult(ModeResultBean modeResult) {
            this.modeResult = modeResult;
        }

        /**
         * The pricing rule for one first-day window. The type code is only stored; nothing in this
         * class branches on it, and no field here is validated against another.
         */
        public static class ModeResultBean {

            private int unitRate;
            private int maxAmount;
            private int unitTime;
            private int type;
            /**
             * Null until set. Bands are kept in whatever order the list holds them; nothing here
             * sorts them or checks for overlaps.
             */
            private List<ModeTimeBean> modeTime;

            public int getUnitRate() {
                return unitRate;
            }

            public void setUnitRate(int unitRate) {
                this.unitRate = unitRate;
            }

            public int getMaxAmount() {
                return maxAmount;
            }

            public void setMaxAmount(int maxAmount) {
                this.maxAmount = maxAmount;
            }

            public int getUnitTime() {
                return unitTime;
            }

            public void setUnitTime(int unitTime) {
                this.unitTime = unitTime;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public List<ModeTimeBean> getModeTime() {
                return modeTime;
            }

            public void setModeTime(List<ModeTimeBean> modeTime) {
                this.modeTime = modeTime;
            }

            /**
             * One band of a mode result. It has start, end and amount ints, with no range or
             * ordering check between start and end.
             */
            public static class ModeTimeBean {

                private int startTime;
                private int amount;
                private int endTime;

                public int getStartTime() {
                    return startTime;
                }

                public void setStartTime(int startTime) {
                    this.startTime = startTime;
                }

                public int getAmount() {
                    return amount;
                }

                public void setAmount(int amount) {
                    this.amount = amount;
                }

                public int getEndTime() {
                    return endTime;
                }

                public void setEndTime(int endTime) {
                    this.endTime = endTime;
                }
            }
        }
    }

    /**
     * Has the same fields as FirstdayBean but is a separate type. A FirstdayBean cannot be put in
     * the secondday list, so code handling both days must treat each type on its own.
     */
    public static class SeconddayBean {

        private int startMillisecond;
        private int endMillisecond;
        private ModeResultBeanX modeResult;

        public int getStartMillisecond() {
            return startMillisecond;
        }

        public void setStartMillisecond(int startMillisecond) {
            this.startMillisecond = startMillisecond;
        }

        public int getEndMillisecond() {
            return endMillisecond;
        }

        public void setEndMillisecond(int endMillisecond) {
            this.endMillisecond = endMillisecond;
        }

        public ModeResultBeanX getModeResult() {
            return modeResult;
        }

        public void setModeResult(ModeResultBeanX modeResult) {
            this.modeResult = modeResult;
        }

        /**
         * Field for field the same as ModeResultBean, yet not assignable to or from it. Converting
         * between the two means copying each field.
         */
        public static class ModeResultBeanX {

            private int unitRate;
            private int maxAmount;
            private int unitTime;
            private int type;
            private List<ModeTimeBeanX> modeTime;

            public int getUnitRate() {
                return unitRate;
            }

            public void setUnitRate(int unitRate) {
                this.unitRate = unitRate;
            }

            public int getMaxAmount() {
                return maxAmount;
            }

            public void setMaxAmount(int maxAmount) {
                this.maxAmount = maxAmount;
            }

            public int getUnitTime() {
                return unitTime;
            }

            public void setUnitTime(int unitTime) {
                this.unitTime = unitTime;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public List<ModeTimeBeanX> getModeTime() {
                return modeTime;
            }

            public void setModeTime(List<ModeTimeBeanX> modeTime) {
                this.modeTime = modeTime;
            }

            /**
             * Same shape as ModeTimeBean, but a distinct class, used only inside ModeResultBeanX's
             * modeTime list.
             */
            public static class ModeTimeBeanX {

                private int startTime;
                private int amount;
                private int endTime;

                public int getStartTime() {
                    return startTime;
                }

                public void setStartTime(int startTime) {
                    this.startTime = startTime;
                }

                public int getAmount() {
                    return amount;
                }

                public void setAmount(int amount) {
                    this.amount = amount;
                }

                public int getEndTime() {
                    return endTime;
                }

                public void setEndTime(int endTime) {
                    this.endTime = endTime;
                }
            }
        }
    }
}
