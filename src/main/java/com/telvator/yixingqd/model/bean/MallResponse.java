/*
 * Wraps a list of MallInfoBean that is passed to the constructor and exposed as a public field.
 * toString prints the list through each element's own toString.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class MallResponse {

    public List<MallInfoBean> data;

    public MallResponse(List<MallInfoBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MallResponse{" +
                "data=" + data +
                '}';
    }
}
