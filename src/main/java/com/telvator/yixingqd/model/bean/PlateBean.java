/*
 * Holds the list of PlateInfo entries under carInfo.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class PlateBean {

    public ArrayList<PlateInfo> carInfo;


}
