/*
 * Forwards invoice queries and invoice submission to an InvoiceApi made from the given context.
 * Every call passes along the callback fixed at construction, so results come back through it
 * rather than as return values. Nothing is checked or changed here.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.InvoiceApi;
import com.telvator.yixingqd.model.bean.Invoice;

public class InvoiceRequest implements RequestHandler{
    private InvoiceApi service;
    private final BaseCallback callback;

    public InvoiceRequest(Context context,BaseCallback callback){
        service = new InvoiceApi(context);
        this.callback = callback;
    }

    public <T> void queryOpenInvoice(String uin,boolean isShow){
        service.queryOpenInvoice(uin,isShow,callback);
    }

    public <T> void queryInvoiceHistory(String uin) {
        service.queryInvoiceHistory(uin,callback);
    }

    /**
     * Passes both order id lists to InvoiceApi unchanged.
     */
    public <T> void queryItinerary(String id, String cId) {
        service.queryItinerary(id,cId,callback);
    }

    /**
     * Arguments keep their order: InvoiceApi receives the invoice, typeFlag, both ids and uin,
     * then the callback.
     */
    public <T> void submitInvoice(Invoice invoice, String  typeFlag,String id,String cId,String uin) {
        service.submitInvoice(invoice,typeFlag,id,cId,uin,callback);
    }
}
