package com.telvator.yixingqd.model.bean;

/**
 * A saved invoice title: company name and taxpayer number. Kept on the device as a JSON list.
 */
public class CompanyBean {
    private String name;
    private String num;

    public CompanyBean(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
