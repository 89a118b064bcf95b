/*
 * Models a charging response made of ret and msg strings and a nested ChargePileData payload that
 * holds one session's readings. The payload stores a connector id and type, three current ints and
 * three voltage ints labelled A to C, and three money doubles. It also stores a state-of-charge
 * float, start and end time strings, a sequence string, a period count, a total power value and a
 * details string. Both classes are plain holders: setters store values and getters return them,
 * with no checks or derived values apart from the widening in setSoc.
 */
package com.telvator.yixingqd.model.bean;

/**
 * ret and msg are kept as strings with no check or conversion. data stays null until setData is
 * called, so callers reading getData must handle a response that has no payload.
 */
public class ChargeingResponse {
    private String ret;
    private String msg;
    private ChargePileData data;

    public ChargePileData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setData(ChargePileData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    /**
     * Static nested, so an instance needs no enclosing ChargeingResponse and can be built on its
     * own. Numeric fields default to 0 and string fields to null until they are set.
     */
    public static class ChargePileData {
        private int connectorType;
        /**
         * Except for connectorType, these fields start with a capital letter. The setters can
         * therefore assign them without this., because Java names are case-sensitive and a
         * parameter such as connectorID does not hide the field ConnectorID.
         */
        private String ConnectorID;
        private int CurrentA;
        private int CurrentB;
        private int CurrentC;
        /**
         * The three money amounts are separate doubles. Nothing here computes one from the others
         * or rounds them.
         */
        private double ElecMoney;
        /**
         * Times are plain strings that are stored and returned without parsing.
         */
        private String EndTime;
        private double SeviceMoney;
        private float Soc;
        private String StartChargeSeq;
        private String StartTime;
        private int SumPeriod;
        private double TotalMoney;
        private double TotalPower;
        private int VoltageA;
        private int VoltageB;
        private int VoltageC;
        private String ChargeDetails;

        public String getChargeDetails() {
            return ChargeDetails;
        }

        public String getConnectorID() {
            return ConnectorID;
        }

        public int getConnectorType() {
            return connectorType;
        }

        public int getCurrentA() {
            return CurrentA;
        }

        public int getCurrentB() {
            return CurrentB;
        }

        public int getCurrentC() {
            return CurrentC;
        }

        public double getElecMoney() {
            return ElecMoney;
        }

        public String getEndTime() {
            return EndTime;
        }

        public double getSeviceMoney() {
            return SeviceMoney;
        }

        public float getSoc() {
            return Soc;
        }

        public String getStartChargeSeq() {
            return StartChargeSeq;
        }

        public String getStartTime() {
            return StartTime;
        }

        public int getSumPeriod() {
            return SumPeriod;
        }

        public double getTotalMoney() {
            return TotalMoney;
        }

        public double getTotalPower() {
            return TotalPower;
        }

        public int getVoltageA() {
            return VoltageA;
        }

        public int getVoltageB() {
            return VoltageB;
        }

        public int getVoltageC() {
            return VoltageC;
        }

        public void setChargeDetails(String chargeDetails) {
            ChargeDetails = chargeDetails;
        }

        public void setConnectorID(String connectorID) {
            ConnectorID = connectorID;
        }

        public void setConnectorType(int connectorType) {
            this.connectorType = connectorType;
        }

        public void setCurrentA(int currentA) {
            CurrentA = currentA;
        }

        public void setCurrentB(int currentB) {
            CurrentB = currentB;
        }

        public void setCurrentC(int currentC) {
            CurrentC = currentC;
        }

        public void setElecMoney(double elecMoney) {
            ElecMoney = elecMoney;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public void setSeviceMoney(double seviceMoney) {
            SeviceMoney = seviceMoney;
        }

        /**
         * Takes an int while Soc is a float, so the value widens on assignment: setSoc(80) stores
         * 80.0f, and a fractional value cannot be set through this method.
         */
        public void setSoc(int soc) {
            Soc = soc;
        }

        public void setStartChargeSeq(String startChargeSeq) {
            StartChargeSeq = startChargeSeq;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public void setSumPeriod(int sumPeriod) {
            SumPeriod = sumPeriod;
        }

        public void setTotalMoney(double totalMoney) {
            TotalMoney = totalMoney;
        }

        public void setTotalPower(double totalPower) {
            TotalPower = totalPower;
        }

        public void setVoltageA(int voltageA) {
            VoltageA = voltageA;
        }

        public void setVoltageB(int voltageB) {
            VoltageB = voltageB;
        }

        public void setVoltageC(int voltageC) {
            VoltageC = voltageC;
        }
    }

}
