package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.InvoiceApi;
import com.telvator.yixingqd.model.bean.Invoice;

/**
 * Invoice operations through InvoiceApi; all results go to the one callback fixed at construction.
 */
public class InvoiceRequest implements RequestHandler{
    private InvoiceApi service;
    private final BaseCallback callback;

    public InvoiceRequest(Context context,BaseCallback callback){
        service = new InvoiceApi(context);
        this.callback = callback;
    }

    public <T> void submit(String orderId,boolean used){
        service.queryOpenInvoice(orderId,used,callback);
    }

    public <T> void fetch(String cardNo) {
        service.queryInvoiceHistory(cardNo,callback);
    }

    /**
     * Passes the user name and password to InvoiceApi unchanged.
     */
    public <T> void submitPair(String username, String password) {
        service.queryItinerary(username,password,callback);
    }

    public <T> void submitInvoice(Invoice invoice, String  companyPhone,String companyTax,String companyBank,String companyAddress) {
        service.submitInvoice(invoice,companyPhone,companyTax,companyBank,companyAddress,callback);
    }
}
