package com.symetor.companybank.entity;

/**
 * The part of a bank request that is sent encrypted. The public fields of a subclass are joined
 * as name=value pairs and encrypted by CryptoUtils before sending.
 */
public class SecurityReqBody {
}
