/*
 * Callback that receives the UserInfo from a login, or an error text.
 */
package com.telvator.yixingqd.presenter;

import com.telvator.yixingqd.model.bean.UserInfo;

public interface LoginCallback<T> extends BaseCallback{
    void responseLoginInfo(UserInfo response);
    void onErrorResponse(String errorInfo);
}
