/*
 * Persists the user's session in one private preferences file shared through a single process-wide
 * instance: user id, balance, ticket and detail counts, bound plate and plate-number list, invoice
 * details, mobile number and server base address. Structured values are stored as JSON text and
 * parsed on read with Gson or org.json. Readers fall back to empty objects or collections instead
 * of null. A nonzero stored uid is what marks the user as logged in, so clearing the store logs
 * the user out.
 */
package com.telvator.yixingqd.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.AccountBalanceBean;
import com.telvator.yixingqd.model.bean.CompanyBean;
import com.telvator.yixingqd.model.bean.PayResult;
import com.telvator.yixingqd.model.bean.PlateBean;
import com.telvator.yixingqd.model.bean.UserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportConfig extends PreferenceStore {

    private final static String TAG_BINDED_CAR_NUM_INFOS = "binded_carnum_infos"; //字符串
    private final static String TAG_BINDED_CAR_NUMS = "binded_car_nums"; // JSONArray{{key:value}}

    /**
     * This is the same key as TAG_USER_INFO_BALANCE, so setBalance, getBalance, getUserInfo and
     * the save methods all read and write one stored value.
     */
    private final static String TAG_BALANCE = "balance";
    private final static String TAG_TICKET_COUNT = "ticketCount";
    private final static String TAG_COUNT = "count"; // 账户明细条目

    private final static String TAG_USER_INFO_BALANCE = "balance";
    private final static String TAG_USER_INFO_Uid = "uid";

    // invoice
    private final static String TAG_INVOICE_COMPANY = "invoice_company"; // JSONArray
    private final static String TAG_INVOICE_NAME = "invoice_name";
    private final static String TAG_INVOICE_NUM = "invoice_num";
    private final static String TAG_INVOICE_EMAIL = "invoice_email";

    private final static String TAG_MOBILE = "mobile";
    private final static String TAG_SERVER_BASE_ADDRESS = "server_base_address";

    private static TransportConfig instance;


    public TransportConfig(Context context, String name, int mode) {
        super(context, name, mode);
    }

    /**
     * The instance is built from the application context so it does not hold on to an activity;
     * later calls return the first instance and ignore their context.
     */
    public static TransportConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TransportConfig(context.getApplicationContext(), "transport_config", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Clears the store but keeps the invoice details: the four invoice values are read before
     * clear and written back after it, so a key that was missing comes back as an empty string.
     */
    public void clearExceptInvoice() {
        String company = getString(TAG_INVOICE_COMPANY);
        String name = getString(TAG_INVOICE_NAME);
        String email = getString(TAG_INVOICE_EMAIL);
        String num = getString(TAG_INVOICE_NUM);

        clear();

        putString(TAG_INVOICE_COMPANY, company);
        putString(TAG_INVOICE_NAME, name);
        putString(TAG_INVOICE_EMAIL, email);
        putString(TAG_INVOICE_NUM, num);
    }

    public void setBindedCarInfos(String value) {
        putString(TAG_BINDED_CAR_NUM_INFOS, value);
    }

    public void setBindedCarNums(JSONArray value) {
        putString(TAG_BINDED_CAR_NUMS, value.toString());
    }

    /**
     * A missing entry, bad JSON or a null parse result all give a new empty PlateBean, so callers
     * never receive null.
     */
    public PlateBean getBindedPlate() {
        PlateBean plateBean = null;
        try {
            Gson gson = new Gson();
            String beanStr = getString(TAG_BINDED_CAR_NUM_INFOS);
            plateBean = gson.fromJson(beanStr, PlateBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("e:" + e);
        }
        if (plateBean == null) {
            plateBean = new PlateBean();
        }
        return plateBean;
    }

    /**
     * Expects stored text like [{"k1":"v1"},{"k2":"v2"}] and flattens every key of every object
     * into one map in array order. A key seen again overwrites its value but keeps its first
     * position. If parsing fails partway, the entries gathered so far are returned.
     */
    public Map<String, String> getBindedCarNums() {
        Map<String, String> carNumMap = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(getJsonArrayString(TAG_BINDED_CAR_NUMS));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json1 = array.optJSONObject(i);
                Iterator<String> it = json1.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String carNum = json1.optString(key);
                    carNumMap.put(key, carNum);
                    Logger.logError("map:" + carNumMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("e:" + e);
        }
        return carNumMap;
    }

    public void setBalance(double value) {
        putDouble(TAG_BALANCE, value);
    }

    public double getBalance() {
        float f = getFloat(TAG_BALANCE);
        // Going through String.valueOf keeps the float's short decimal form: a stored 12.3f
        // becomes 12.3 rather than 12.300000190734863.
        BigDecimal b = new BigDecimal(String.valueOf(f));
        return b.doubleValue();
    }

    public void setInvoiceCompany(String value) {
        putString(TAG_INVOICE_COMPANY, value);
    }

    public List<CompanyBean> getInvoiceCompanies() {
        List<CompanyBean> companies = null;
        String str = getString(TAG_INVOICE_COMPANY);
        // Empty text skips parsing and a null parse result becomes an empty list; malformed JSON
        // is not caught here and reaches the caller.
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            companies = gson.fromJson(str, new TypeToken<List<CompanyBean>>() {
            }.getType());
        }
        if (companies == null) {
            companies = new ArrayList<>();
        }
        return companies;
    }

    public void setInvoiceInfo(String name, String num, String email) {
        putString(TAG_INVOICE_NAME, name);
        putString(TAG_INVOICE_NUM, num);
        putString(TAG_INVOICE_EMAIL, email);
    }

    public String getInvoiceName() {
        return getString(TAG_INVOICE_NAME);
    }

    public String getInvoiceNum() {
        return getString(TAG_INVOICE_NUM);
    }

    public String getInvoiceEmail() {
        return getString(TAG_INVOICE_EMAIL);
    }

    public boolean isLoggedIn() {
        // getLong defaults to 0 when the key is absent, so a fresh or cleared store reads as
        // logged out.
        return getLong(TAG_USER_INFO_Uid) != 0;
    }

    public void setMobile(String value) {
        putString(TAG_MOBILE, value);
    }

    public String getMobile() {
        return getString(TAG_MOBILE);
    }

    /*uid*/
    public String getUid() {
        // Returns "0" when no user is stored.
        return String.valueOf(getLong(TAG_USER_INFO_Uid));
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        UserInfo user = new UserInfo();
        user.setUid(getLong(TAG_USER_INFO_Uid));
        user.setBalance(new BigDecimal(String.valueOf(getFloat(TAG_USER_INFO_BALANCE))).doubleValue());
        user.setTicketCount(getInt(TAG_TICKET_COUNT));
        user.setCount(getInt(TAG_COUNT));
        return user;
    }

    public void setServerBaseAddress(String value) {
        putString(TAG_SERVER_BASE_ADDRESS, value);
    }

    public String getServerBaseAddress() {
        return getString(TAG_SERVER_BASE_ADDRESS);
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserInfo info) {
        // Writes the uid along with the balances. savePayResult and saveAccountBalance leave the
        // uid alone and refresh only the balance and counts, so they keep the login.
        putLong(TAG_USER_INFO_Uid, info.getUid());
        putDouble(TAG_USER_INFO_BALANCE, info.getBalance());
        putInt(TAG_TICKET_COUNT, info.getTicketCount());
        putInt(TAG_COUNT, info.getCount());
    }

    /**
     * 保存充值返回值
     */
    public void savePayResult(PayResult bean) {
        putDouble(TAG_USER_INFO_BALANCE, bean.getBalance());
        putInt(TAG_TICKET_COUNT, bean.getTickets());
        putInt(TAG_COUNT, bean.getConsumeerDetailCounts());
    }

    /**
     * 保存账户余额信息
     */
    public void saveAccountBalance(AccountBalanceBean bean) {
        putDouble(TAG_USER_INFO_BALANCE, bean.getBalance());
        putInt(TAG_TICKET_COUNT, bean.getTickets());
        putInt(TAG_COUNT, bean.getConsumeerDetailCounts());
    }
}
