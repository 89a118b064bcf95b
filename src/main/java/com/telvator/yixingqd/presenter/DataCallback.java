/*
 * Callback for map data: a generic result, nearby parks, charge point details, or an error text.
 * NaviManager's location listener passes each location fix, null included, to responseData.
 */
package com.telvator.yixingqd.presenter;

import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;

public interface DataCallback<T> extends BaseCallback {
    void responseData(T response);

    void responseParks(AroundShareParksBean response);

    void responseChargePoint(ChargePointInfoBean response);

    void responseError(String errorInfo);
}
