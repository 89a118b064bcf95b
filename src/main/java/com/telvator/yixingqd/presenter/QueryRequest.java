/*
 * Sends date card requests to a ParkingCardApi made from the context. One asks for remaining
 * parking cards by card type, company id and car number; the other checks a card order over a
 * start and end time. Each call forwards the Class<T> entity along with the request.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.ParkingCardApi;

public class QueryRequest implements RequestHandler {
    private ParkingCardApi service;
    private final BaseCallback callback;

    public QueryRequest(Context context,BaseCallback callback){
        service = new ParkingCardApi(context);
        this.callback = callback;
    }

    public <T> void queryRemainingParkingCard(int dateCardType, int comId ,String carNumber , Class<T> entity){
        service.queryRemainingParkingCard(dateCardType,comId,carNumber,callback,entity);
    }

    /**
     * Unlike queryRemainingParkingCard, this reports to the callback passed in here, not the one given to the
     * constructor.
     */
    public <T> void checkCardOrder(long startTime, long endTime, String parkId, String carNumber, int dateCardType , int serial, BaseCallback callback, Class<T> entity){
        service.checkCardOrder(startTime,endTime,parkId,carNumber,dateCardType,serial,callback,entity);
    }
}
