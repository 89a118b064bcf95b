/*
 * Inherits everything from CommonBean and declares no members of its own.
 */
package com.telvator.yixingqd.model.bean;

public class UserInfo extends CommonBean {
}
