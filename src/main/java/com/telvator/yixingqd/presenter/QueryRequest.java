package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.ParkingCardApi;

/**
 * Parking card queries through ParkingCardApi.
 */
public class QueryRequest implements RequestHandler {
    private ParkingCardApi service;
    private final BaseCallback callback;

    public QueryRequest(Context context,BaseCallback callback){
        service = new ParkingCardApi(context);
        this.callback = callback;
    }

    public <T> void query(int controlId, int currentPage ,String param , Class<T> entity){
        service.queryRemainingParkingCard(controlId,currentPage,param,callback,entity);
    }

    /**
     * Unlike query, this reports to the callback passed in here, not the one given to the
     * constructor.
     */
    public <T> void queryDetailed(long stime, long etime, String plate, String cardno, int controlId , int currentPage, BaseCallback callback, Class<T> entity){
        service.checkCardOrder(stime,etime,plate,cardno,controlId,currentPage,callback,entity);
    }
}
