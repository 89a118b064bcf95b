/*
 * Wraps four invoice calls on the order info endpoint: orders open for invoicing, invoice history,
 * the itinerary for chosen orders, and submitting an invoice. Each method builds a parameter map
 * with an action name, signs it into a URL with UrlSigner, and sends an ApiRequest that parses
 * into its own bean type. Every non-null result and every error goes to the same ResultCallback.
 * The caller must therefore pass a ResultCallback and tell results apart by their runtime type.
 * Only queryOpenInvoice lets the caller choose whether the loading indicator shows.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.Invoice;
import com.telvator.yixingqd.model.bean.InvoiceHistoryBean;
import com.telvator.yixingqd.model.bean.ParkRecordBean;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.model.bean.TripBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.ResultCallback;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;

public class InvoiceApi<T> {

    private Context context;

    public InvoiceApi(Context context) {
        this.context = context;
    }

    /**
     * isShow is passed straight to setShowLoading. The other three methods always show the
     * indicator. The response is parsed as a ParkRecordBean.
     */
    public void queryOpenInvoice(String uin, boolean isShow, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "openInvoice");
        params.put("uin", uin);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, ParkRecordBean.class,
                new ResponseCallback<ParkRecordBean>() {
                    @Override
                    public void onResponse(ParkRecordBean response) {
                        // A null parsed response produces no callback, here and in the other three
                        // methods.
                        if (response != null) {
                            ((ResultCallback) callback).responseResult(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ResultCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(isShow);
        request.send();
    }

    /**
     * Same flow as queryOpenInvoice, but the result is parsed as an InvoiceHistoryBean.
     */
    public void queryInvoiceHistory(String uin, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "invoiceHistory");
        params.put("uin", uin);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, InvoiceHistoryBean.class,
                new ResponseCallback<InvoiceHistoryBean>() {
                    @Override
                    public void onResponse(InvoiceHistoryBean response) {
                        if (response != null) {
                            ((ResultCallback) callback).responseResult(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ResultCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();
    }

    /**
     * id and cId are sent unchanged as orderids and c_orderids, the same keys that submitInvoice
     * uses. The result is parsed as a TripBean.
     */
    public void queryItinerary(String id, String cId, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "itinerary");
        params.put("orderids", id);
        params.put("c_orderids", cId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, TripBean.class,
                new ResponseCallback<TripBean>() {
                    @Override
                    public void onResponse(TripBean response) {
                        if (response != null) {
                            ((ResultCallback) callback).responseResult(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ResultCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();
    }

    /**
     * invoice must not be null, because its getters are called directly. typeFlag, the uin and the
     * two order-id strings come from the caller rather than from the Invoice.
     */
    public void submitInvoice(Invoice invoice, String typeFlag, String id, String cId, String uin, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "invoice");
        params.put("uin", uin);
        params.put("typeflag", typeFlag);
        params.put("email", invoice.getEmail());
        params.put("company", invoice.getCompany());
        // total, taxpayer, account number and account name are turned into text with
        // String.valueOf. The other invoice fields go into the map exactly as their getters return
        // them.
        params.put("total", String.valueOf(invoice.getTotal()));
        params.put("remark", invoice.getRemark());
        params.put("taxpayer", String.valueOf(invoice.getTaxpayer()));
        params.put("accountAddr", invoice.getAccountAddr());
        params.put("accountPhone", invoice.getAccountPhone());
        params.put("accountNo", String.valueOf(invoice.getAccountNo()));
        params.put("accountName", String.valueOf(invoice.getAccountName()));
        params.put("orderids", id);
        params.put("c_orderids", cId);
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);

        // The submission result is parsed as a plain Response and delivered through the same
        // responseResult method as the three queries.
        BaseRequest request = new ApiRequest<>(context, url, Response.class,
                new ResponseCallback<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response != null) {
                            ((ResultCallback) callback).responseResult(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ResultCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();

    }
}
