package com.symetor.companybank.entity;

/**
 * A bank request. The public fields of a subclass are the request's plain parameters
 * (read by ObjectUtils.toFieldMap); the parameters to encrypt go in a SecurityReqBody.
 */
public class BaseReq {
}
