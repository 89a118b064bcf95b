/*
 * Shows one invoice that arrives as the Serializable "invoice" extra, which InvoiceHistoryActivity
 * sets, and offers actions on it. initView must run before initData, because initData fills views
 * that initView looks up. initData then builds the trip date grid and fills the text fields. The
 * check button opens a dialog that loads the invoice image with Glide. From that dialog, the
 * download icon writes the bitmap to external storage on a worker thread and reports back through
 * a toast on the UI thread. The resend button asks for an email address, checks it and sends a
 * signed request.
 */
package com.telvator.yixingqd.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.EmailValidator;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.Invoice;
import com.telvator.yixingqd.model.bean.Response;
import com.telvator.yixingqd.h.dialog.LoadingDialog;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.ui.weight.photoView.PhotoView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvoiceDetailActivity extends BaseTitleCompatActivity implements View.OnClickListener{

    private Button mCheckBtn;
    private Button mAgainBtn;
    private TextView mDateTv;
    private TextView mEmailTv;
    private TextView mCompanyTv;
    private TextView mTaxTv;
    private TextView mContentTv;
    private TextView mTotalTv;
    private TextView mApplyTime;
    private LinearLayout mTripLt;
    private GridView mTripGr;
    private TextView mInvoiceNum;
    /**
     * Result text for the save toast, written by the worker thread in savePicture and read in the
     * Runnable it posts to the UI thread.
     */
    private String msg;

    private Invoice invoice;


    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected String getTitleString() {
        return "发票详情";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every later method reads this field, so a missing extra makes the next line throw a
        // NullPointerException.
        invoice = (Invoice) getIntent().getSerializableExtra("invoice");
        String[] tempArray;
        // Splits only when a comma is present; otherwise the whole value, which may be null or
        // empty, becomes a one-element array. For example "a,b" gives two entries, "a" gives ["a"]
        // and null gives [null], and the emptiness check in the loop skips the null.
        if (!TextUtils.isEmpty(invoice.getItinerary()) && invoice.getItinerary().contains(",")){
            tempArray = invoice.getItinerary().split(",");
        }else {
            tempArray = new String[]{invoice.getItinerary()};
        }
        List<String> tripList = new ArrayList<>();
        for (int i = 0; i < tempArray.length; i++){
            // Each entry is formatted on its own, so an entry that fails to parse is logged and
            // dropped while the others are kept.
            try {
                if (!TextUtils.isEmpty(tempArray[i])) {
                    tripList.add(DateFormatter.formatDate(tempArray[i]));
                }
            }catch (Exception e){
                Logger.logError(e.toString());
            }
        }

        // The second itinerary string goes through the same steps and is appended to the same
        // list, so the grid shows the first string's dates followed by these.
        if (!TextUtils.isEmpty(invoice.getC_itinerary()) && invoice.getC_itinerary().contains(",")){
            tempArray = invoice.getC_itinerary().split(",");
        }else {
            tempArray = new String[]{invoice.getC_itinerary()};
        }

        for (int i = 0; i < tempArray.length; i++){
            try {
                if (!TextUtils.isEmpty(tempArray[i])) {
                    tripList.add(DateFormatter.formatDate(tempArray[i]));
                }
            }catch (Exception e){
                Logger.logError(e.toString());
            }
        }

        // The count covers both strings after blank and unparsable entries are dropped; for
        // example "x,y" plus "z" shows 3.
        mInvoiceNum.setText(String.format(getString(R.string.invoice_num),tripList.size()));

        updateInfo();

        // ArrayAdapter with only a resource id requires that layout to be a TextView, which each
        // formatted date string is written into.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.date, tripList);
        mTripGr.setAdapter(adapter);

        // A touch listener is used instead of item clicks. ACTION_DOWN highlights the trip row and
        // ACTION_UP opens the trip list if the finger did not move beyond the touch slop.
        mTripGr.setOnTouchListener(new View.OnTouchListener() {
            // Position recorded at ACTION_DOWN; ACTION_MOVE compares against it to decide whether
            // the gesture became a scroll.
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The selected flag carries the gesture state: it is set on down and cleared on a
                // move past the slop or on cancel, so a trip screen opens only for a tap that
                // stayed in place.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (mTripLt.isSelected()) {
                        mTripLt.setSelected(false);
                        // Passes the same two order id extras as the lt_trip branch of onClick, so
                        // both entry points open the same trip list.
                        Intent intent = new Intent();
                        intent.putExtra("orderIds",invoice.getOrderids());
                        intent.putExtra("c_orderids",invoice.getC_orderids());
                        intent.setClass(InvoiceDetailActivity.this, InvoiceTripActivity.class);
                        startActivity(intent);
                    }
                }else if (event.getAction() == MotionEvent.ACTION_DOWN){
                    downX = event.getX();
                    downY = event.getY();
                    mTripLt.setSelected(true);
                }else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    // Touch slop is in pixels scaled for the screen density, so the tap tolerance
                    // is the same on every device.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                        mTripLt.setSelected(false);
                    }
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                    mTripLt.setSelected(false);
                }
                // Returning false leaves the events to the GridView, so it can still scroll and
                // handle its own touches.
                return false;
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mEmailTv = (TextView) findViewById(R.id.tv_email);
        mCompanyTv = (TextView) findViewById(R.id.tv_company);
        mTaxTv = (TextView) findViewById(R.id.tv_Tax);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        mTotalTv = (TextView) findViewById(R.id.tv_total);
        mApplyTime = (TextView) findViewById(R.id.tv_apply_time);
        mTripLt = (LinearLayout) findViewById(R.id.lt_trip);
        mInvoiceNum = (TextView) findViewById(R.id.invoice_num);
        mTripGr = (GridView) findViewById(R.id.gr_trip);

        mCheckBtn = (Button) findViewById(R.id.btn_check);
        mAgainBtn = (Button) findViewById(R.id.btn_again);

        mCheckBtn.setOnClickListener(this);
        mAgainBtn.setOnClickListener(this);
        // The trip container is also clickable, so a tap on the area around the grid opens the
        // trip list too.
        mTripLt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_check://查看
                showInvoiceImageDialog();
                break;
            case R.id.btn_again://重新发送
                showAgainDialog();
                break;
            case R.id.lt_trip:
                Intent intent = new Intent();
                intent.putExtra("orderIds",invoice.getOrderids());
                intent.putExtra("c_orderids",invoice.getC_orderids());
                intent.setClass(this, InvoiceTripActivity.class);
                startActivity(intent);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showInvoiceDialog() {
        final Dialog dialog = new Dialog(this,R.style.dialog);
        final LoadingDialog loading = new LoadingDialog(this);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_invoice,null);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.iv_close);
        final WebView webView = (WebView) layout.findViewById(R.id.wv_dialog_invoice_show);
        final TextView errorText = (TextView) layout.findViewById(R.id.tv_dialog_invoice_text);
        //支持javascript
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);

        if (TextUtils.isEmpty(invoice.getUrl())){
            errorText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        webView.loadUrl(invoice.getUrl());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loading.dismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.logInfo("title:" + title);
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")){
                    errorText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loading.dismiss();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.show();
        loading.show();
    }

    /**
     * 显示电子票图片
     */
    private void showInvoiceImageDialog() {
        // A new dialog and a freshly inflated layout are built on every tap, so no state carries
        // over between openings.
        final Dialog dialog = new Dialog(this,R.style.dialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_invoice,null);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.iv_close);
        ImageView downloadBtn = (ImageView) layout.findViewById(R.id.ic_download);
        PhotoView showImg = (PhotoView) layout.findViewById(R.id.iv_invoice);

        // Glide shows the placeholder while the image loads and swaps in the error image if the
        // load fails. The PhotoView inside the dialog lets the user zoom the image.
        DrawableTypeRequest<String> request = Glide.with(this).load(invoice.getImgurl());
        request.placeholder(R.mipmap.ic_invoice_place_holder);
        request.error(R.mipmap.ic_invoice_error);
        request.into(showImg);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download path asks Glide for the image again as a Bitmap instead of reading
                // it back from the PhotoView.
                savePicture();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 保存图片到yixingqingdao文件夹
     */
    private void savePicture() {
        // Glide calls onResourceReady on the main thread, so the file write below is moved to a
        // new thread to keep disk I/O off the UI thread.
        Glide.with(this).load(invoice.getImgurl()).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                new Thread(){
                    @Override
                    public void run() {
                        // The success text is set first and is replaced only when writing or
                        // closing fails. When the file already exists, nothing is written and the
                        // success text is still shown.
                        msg = "图片已保存至yixingqingdao文件夹下";
                        // One file per invoice id under external storage, for example id 42 gives
                        // <external>/yixingqingdao/42.png, so saving twice reuses the existing
                        // file.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/yixingqingdao/" + invoice.getId()+".png");
                        //文件不存在时才写入
                        if (!file.exists()) {
                            BufferedOutputStream bos = null;
                            try {
                                // Creates the folder on the first save; FileOutputStream would
                                // fail if the parent directory were missing.
                                file.getParentFile().mkdirs();
                                bos = new BufferedOutputStream(new FileOutputStream(file));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The partial file is removed so that the exists check does not
                                // skip the next attempt.
                                file.delete();
                                msg = "图片保存失败";
                            } finally {
                                // The stream is closed in finally so the file handle is released
                                // on both paths; a failed close also reports failure.
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        msg = "图片保存失败";
                                    }
                                }
                            }
                        }

                        // Toasts must be shown from the UI thread, so the message is posted back
                        // from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InvoiceDetailActivity.this.ToastShort(msg);
                            }

                        });
                    }
                }.start();

            }
        });
    }

    /**
     * 更新信息
     */
    private void updateInfo() {
        // The same date value fills both the date field and the apply-time field.
        mDateTv.setText(invoice.getDate());
        mEmailTv.setText(invoice.getEmail());
        mCompanyTv.setText("发票抬头：" + invoice.getCompany());
        mTaxTv.setText("纳税人识别号：" + invoice.getTaxpayer());
        mContentTv.setText("发票内容：" + invoice.getContent());
        // The total is formatted to two decimals before the currency suffix is appended.
        String total = FormatUtil.formatTwoDecimals(invoice.getTotal());
        mTotalTv.setText("发票金额：" + total + "元");
        mApplyTime.setText("申请时间：" + invoice.getDate());
    }

    /**
     * 重新发送对话框
     */
    private void showAgainDialog() {
        // 重新发送对话框
        AlertDialog.Builder reSendDialog = new AlertDialog.Builder(this);
        reSendDialog.setMessage("请输入收件邮箱地址");
        final View packageView = View.inflate(this, R.layout.layout_act_invoice_detail_again_sent, null);
        final EditText editText = (EditText) packageView.findViewById(R.id.edit_layout_invoice_again_address);
        // The field is pre-filled with the stored email and the cursor placed at its end. This
        // assumes getEmail() is non-null, or length() throws.
        editText.setText(invoice.getEmail());
        editText.setSelection(invoice.getEmail().length());
        reSendDialog.setView(packageView);
        // This listener is empty but is needed so that the dialog creates a positive button at
        // all. The real handler is attached after show(), replacing AlertDialog's default button
        // handling, which would close the dialog on every click.
        reSendDialog.setPositiveButton("确认发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        reSendDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dlg = reSendDialog.create();
        // 最后再手动添加自己的监听事件
        dlg.show();
        // getButton only returns the button after show() has built the dialog, which is why the
        // listener is attached here and not on the builder.
        Button button = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editText.getText().toString().trim();
                // Only a valid address sends the request and closes the dialog. An invalid one
                // shows a toast and leaves the dialog open with the text kept.
                if (EmailValidator.isValidEmail(email)) {
                    requestAgainSent(email);
                    dlg.dismiss();
                } else {
                    InvoiceDetailActivity.this.ToastShort("请填写正确的邮箱");
                }
            }
        });
    }

    /**
     * 重新发送
     *
     * @param email 邮箱
     */
    private void requestAgainSent(String email) {
        // Both order id lists, the chosen address and the invoice id go into the request. The
        // action value selects the resend operation on the order info endpoint.
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "invoiceAgain");
        param.put("orderids",invoice.getOrderids());
        param.put("c_orderids",invoice.getC_orderids());
        param.put("email",email);
        param.put("invoiceid",String.valueOf(invoice.getId()));

        // UrlSigner turns the parameter map into the final signed URL, so every parameter must be
        // in the map before this call.
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, param);
        Logger.logDebug("url:" + url);

        BaseRequest<Response> request = new ApiRequest<>(this, url, Response.class, new ResponseCallback<Response>() {
            @Override
            public void onErrorResponse(String error) {
                // Callbacks can arrive after the screen is closing, so they return early instead
                // of showing a toast on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                ToastShort("发送失败，请稍后再试");
            }

            @Override
            public void onResponse(Response response) {
                // A null response is ignored silently; otherwise the server's own message is
                // shown, whether the send succeeded or failed.
                if (isFinishing() || response == null) {
                    return;
                }
                ToastShort(response.msg);
            }
        });
        // Turns on the request's loading indicator, shown while the request is in flight.
        request.setShowLoading(true);
        request.send();
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }
}
