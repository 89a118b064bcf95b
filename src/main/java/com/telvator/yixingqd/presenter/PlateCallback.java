/*
 * Callback with success and error methods for fetching plates (PlateBean) and binding a plate
 * (CommonBean).
 */
package com.telvator.yixingqd.presenter;

import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.PlateBean;

public interface PlateCallback<T> extends BaseCallback{
    void responsePlate(PlateBean response);
    void onErrorResponse(String errorInfo);

    void responseBind(CommonBean response);
    void onGetPlateError(String errorInfo);
}
