/*
 * Builds signed request URLs for nearby parks, charge points and park rules, and sends each one as
 * an ApiRequest. Each method fills a parameter map, signs it with UrlSigner against parkUrl or
 * chargeUrl, and forwards the response or error by casting the given BaseCallback to DataCallback
 * or ParkRuleCallback. The around-parks and charge-point methods keep their last request in a
 * field and cancel it before creating the next one. Park-rule requests are not tracked.
 */
package com.telvator.yixingqd.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkRulesBean;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.ParkRuleCallback;

import java.util.HashMap;
import java.util.Map;

public class ParkDataRequester {

    /**
     * This context is passed to every ApiRequest and is used to read the user id from
     * TransportConfig.
     */
    private Context context;
    /**
     * The last request of each map query kind is kept so that a newer call can cancel it.
     */
    private ApiRequest<AroundShareParksBean> aroundParksRequest;
    private ApiRequest<ChargePointInfoBean> chargePointRequest;


    public ParkDataRequester(Context context){
        this.context=context;
    }

    public void requestAroundParks(LatLng center,LatLng movedCenter, int parkType, final float mapScale, final BaseCallback callback, final String place, String comid, boolean showLoading) {
        // A null center falls back to the app-wide location; movedCenter may remain null.
        if (center == null){
            center = TransportationApp.getLatLng();
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "getpnrpark");
        // Park types 1 and 4 are remapped to "4" and "3"; any other value is sent as its own
        // digits, so 2 gives "2".
        params.put("parktype", parkType == 1 ? "4" : (parkType == 4 ? "3" : String.valueOf(parkType)));
        params.put("payable", String.valueOf(1));
        params.put("lat", FormatUtil.formatSixDecimals(center.latitude));
        params.put("lng", FormatUtil.formatSixDecimals(center.longitude));
        // move_lat and move_lng are added only when a moved map center is supplied.
        if (movedCenter != null){
            params.put("move_lat", FormatUtil.formatSixDecimals(movedCenter.latitude));
            params.put("move_lng", FormatUtil.formatSixDecimals(movedCenter.longitude));
        }
        if(!TextUtils.isEmpty(comid)){
            params.put("comid", comid);
        }
        params.put("p", "android");
        // The cast drops the fraction, so a map scale of 15.7 is sent as "15".
        params.put("scale",String.valueOf((int)mapScale));
        params.put("v", String.valueOf(2021022601));
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrl, params);
        Logger.logDebug("place:"+place+",url:"+url);
        // Cancelling before the field is replaced stops an older query from delivering results
        // after a newer one.
        if(null!=aroundParksRequest){
            aroundParksRequest.cancel();
        }
        aroundParksRequest = new ApiRequest<>(context, url, AroundShareParksBean.class, new ResponseCallback<AroundShareParksBean>() {

            @Override
            public void onResponse(AroundShareParksBean aroundShareParksBean) {
                ((DataCallback)callback).responseParks(aroundShareParksBean);
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("error:"+error);
                ((DataCallback)callback).responseError(error);
            }
        });
        // The loading flag is handed to ApiRequest before sending.
        aroundParksRequest.setShowLoading(showLoading);
        aroundParksRequest.send();
    }



    public void requestChargePoints( final float mapScale,  LatLng locLatLng, LatLng moveLatLng, final BaseCallback callback, boolean isShowLoading) {

        // Unlike requestAroundParks, a null location has no fallback: the method returns without
        // sending and without calling the callback.
        if (locLatLng == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "chargeinfo");
        params.put("lat", FormatUtil.formatSixDecimals(locLatLng.latitude));
        params.put("lng", FormatUtil.formatSixDecimals(locLatLng.longitude));
        if (moveLatLng != null){
            params.put("move_lat", FormatUtil.formatSixDecimals(moveLatLng.latitude));
            params.put("move_lng", FormatUtil.formatSixDecimals(moveLatLng.longitude));
        }

        params.put("version", TransportationApp.getVersionCode());
        params.put("scale",String.valueOf((int)mapScale));
        // Charge-point queries also carry the stored user id under "uin".
        params.put("uin", TransportConfig.getInstance(context).getUid());

        String url = UrlSigner.buildSignedUrl(ApiUrls.chargeUrl, params);
        Logger.logDebug("url:" + url);
        if(null!=chargePointRequest){
            chargePointRequest.cancel();
        }
        chargePointRequest = new ApiRequest<ChargePointInfoBean>(context, url, ChargePointInfoBean.class, new ResponseCallback<ChargePointInfoBean>() {

            @Override
            public void onResponse(ChargePointInfoBean chargePointInfoBean) {
                ((DataCallback)callback).responseChargePoint(chargePointInfoBean);
            }

            @Override
            public void onErrorResponse(String error) {
                ((DataCallback)callback).responseError(error);
            }
        });

        // A 10000 ms timeout is set here only, not on the other two request types.
        chargePointRequest.setTimeout(10000);

        chargePointRequest.setShowLoading(isShowLoading);
        chargePointRequest.send();
    }

    public void requestParkRules(String parkId, boolean showLoading, final BaseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getParkRules");
        params.put("parkid", parkId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrl, params);
        Logger.logDebug("url:" + url);

        // This request is held only in a local variable, so repeated calls do not cancel earlier
        // park-rule requests.
        ApiRequest<ParkRulesBean> parkRulesRequest = new ApiRequest<>(context, url, ParkRulesBean.class, new ResponseCallback<ParkRulesBean>() {

            @Override
            public void onResponse(ParkRulesBean parkRulesBean) {
                ((ParkRuleCallback)callback).responseParkRule(parkRulesBean);
            }

            @Override
            public void onErrorResponse(String error) {
                ((ParkRuleCallback)callback).onParkRuleError(error);
            }
        });
        parkRulesRequest.setShowLoading(showLoading);
        parkRulesRequest.send();
    }
}
