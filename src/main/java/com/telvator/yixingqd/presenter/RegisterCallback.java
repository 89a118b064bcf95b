/*
 * Callback for registration: UserInfo on success, an error text, and a CommonBean after a
 * verification code request.
 */
package com.telvator.yixingqd.presenter;

import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.UserInfo;

public interface RegisterCallback<T> extends BaseCallback{
    void responseRegisterInfo(UserInfo response);
    void onErrorResponse(String errorInfo);

    void responseVerCode(CommonBean response);
}
