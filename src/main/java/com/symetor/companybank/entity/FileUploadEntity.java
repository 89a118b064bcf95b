package com.symetor.companybank.entity;

/**
 * A file upload to the bank (e.g. a face or identity photo). ACTION is the service path under
 * ServerConfig.baseUrl, e.g. ServerConfig.faceVerifyPath.
 */
public class FileUploadEntity extends BaseReq {
    public String ACTION;

    public FileUploadEntity(String action) {
        this.ACTION = action;
    }
}
