/*
 * Wraps a list of ParkingPlace records in a ret and msg envelope.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class ParkingPlaceBean {
    public int ret;
    public String msg;
    public ArrayList<ParkingPlace> data;
}
