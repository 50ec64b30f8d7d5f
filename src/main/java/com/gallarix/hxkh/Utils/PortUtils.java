/*
 * Holds the relative server paths used for the tenant lookup and login token requests.
 */
package com.gallarix.hxkh.Utils;

public class PortUtils {
    public static String Getexclusive = "/blade-system/tenant/select-exclusive-super-admin";//获取系统码
    public static String Posttoken = "/blade-auth/oauth/token";//登录
}
