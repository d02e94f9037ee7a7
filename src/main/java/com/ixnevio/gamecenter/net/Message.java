/*
 * String keys naming the outcomes of login, authorization, video recording, sharing, payment,
 * platform, server-list, user, friends and real-name requests. Only constants are declared. The
 * values are compared as exact strings by whatever consumes them, so each existing spelling must
 * be kept as it is, and no two constants may share a value.
 */
package com.ixnevio.gamecenter.net;

public class Message {

    public static final String LOGIN_SUCCESS = "login_sucess";
    public static final String LOGIN_FAILED = "login_failed";
    public static final String LOGIN_CANCLE = "login_cancle";

    public static final String DATA_SUCCESS = "data_sucess";
    public static final String AUTH_SUCCESS = "auth_sucess";
    public static final String AUTH_FAILED = "auth_failed";
    public static final String AUTH_CHANGE = "auth_chage";
    public static final String AUTH_CANCLE = "auth_cancle";
    public static final String AUTH_LOGOUT = "auth_logout";
    public static final String AUTH_STATUS = "auth_status";

    public static final String VEDIO_SUCCESS = "record_vedio_sucess";
    public static final String VEDIO_FAILED = "record_vedio_failed";

    public static final String SHARE_SUCCESS = "share_sucess";
    public static final String SHARE_FAILED = "share_failed";
    public static final String SHARE_CANCLE = "share_cancle";

    public static final String PAY_SUCCESS = "pay_sucess";
    public static final String PAY_FAILED = "pay_failed";
    public static final String PAY_GOODS_LIST = "pay_goods_list";
    
    /**
     * Distinct from PAY_GOODS_LIST by value, so the two can be told apart.
     */
    public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";
    public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";

    public static final String GET_PLATFORM_SUCCESS = "get_platform_success";

    public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_sucess";
    public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";

    public static final String GET_APP_INFO = "get_app_info";
    public static final String USER_INFO = "user_info";
    /**
     * The value is user_session, not the constant name in lower case, so matching must use the
     * value.
     */
    public static final String USER_SESSION_ID = "user_session";

    public static final String CHANNEL_REALNAME_INFO = "channel_realname_info";

    public static final String USER_FRIENDS = "user_friends";
}
