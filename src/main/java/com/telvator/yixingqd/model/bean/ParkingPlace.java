/*
 * Holds one parking place record as public fields: plate, park, card period, payment and renewal
 * data. Being Serializable, the record can be passed as one object.
 */
package com.telvator.yixingqd.model.bean;

import java.io.Serializable;
import java.util.List;

public class ParkingPlace implements Serializable {
    public int id ;
    public String park_id ;
    public String car_number ;
    public String out_trade_no ;
    public String transaction_id ;
    public String payment_status ;
    public String user_id ;
    public String plateNum ;
    public String parkName ;
    public String workday_starttime ;
    public String workday_endtime ;
    public String weekend_starttime ;
    public String weekend_endtime ;
    public String card_starttime ;
    public String card_endtime ;
    public String regfrom ;
    public int card_type ;

    /**
     * The declared List type must itself be serializable at runtime for a ParkingPlace to
     * serialize.
     */
    public List<String> card_time;
    public String payment_time ;
    public double card_payment ;
    public int monthlypay ;
    public int renew ;
    public double renew_price ;
    public int pay_type;
    public String prepay_id ;
    public String unique_code ;
    public String created_time ;
    public int ie_invoice;
    public String peakPeriod ;

    public int flag;
    public String plate_id;


}
