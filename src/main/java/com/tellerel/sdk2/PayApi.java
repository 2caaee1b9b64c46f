/*
 * Wraps payment HTTP endpoints as static methods that each report back through a RequestListener.
 * Every method creates one RequestTask and installs an anonymous TaskCallback. Its doInBackground
 * builds a HashMap of form fields and posts it to ApiUrls.baseUrl plus an endpoint path. onResult
 * then parses the returned text with Gson into a bean: code 1 goes to onSuccess, other codes go to
 * error or a logout path, depending on the method. Each method reads appId and memberId from
 * AppSession, and all but getCoupons also read AppSession.user, so a user must be stored there
 * before those calls.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.ErKaiCouponBean;
import com.tellerel.sdk2.beans.ErKaiPayBean;
import com.tellerel.sdk2.beans.PayConfigBean;
import com.tellerel.sdk2.beans.PayRecordBean;
import com.tellerel.sdk2.beans.PayUserInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state of its own; each call builds its own task, map and Gson instance, so calls share
 * only the static fields of AppSession and KyzhLib.
 */
public class PayApi {

    /**
     * Fetches one page of payment records, sending page as the "p" field. Code 100 is treated as a
     * lost session: the registered LogoutListener is told, or, when none is registered, local data
     * is cleared and the process exits. In both of those cases this listener receives neither
     * onSuccess nor error.
     */
    public static void getPayRecords(int page, RequestListener<PayRecordBean> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);
            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                // back starts empty so every failure still returns a string. A missing
                // AppSession.user, for example, throws on getToken and is caught here. onResult
                // then gets an empty text, Gson returns null for it, and the getCode call throws
                // into the catch there.
                String back = "";
                try {
                    HashMap map = new HashMap<>();
                    map.put("p", page);

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);
                    map.put("token", AppSession.user.getToken());
                    // The full URL is the shared base plus this endpoint's path, so each method
                    // differs only in its path, its fields and how it reads the reply.
                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.payRecordsPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This return value is what the task is expected to hand to onResult as result.
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    // Any text that is not JSON of this shape throws inside fromJson and falls
                    // through to the catch below.
                    PayRecordBean bean = new Gson().fromJson(result.toString(), PayRecordBean.class);
                    if (bean.getCode()==1){
                        listener.onSuccess(bean);
                    }else if (bean.getCode()==100) {
                        LogoutListener logoutListener = KyzhLib.logoutListener;
                        if (logoutListener != null) {
                            logoutListener.success();
                        } else {
                            // cleanData runs before System.exit(0) because exit ends the whole
                            // process and nothing after it executes.
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else {
                        // Other codes pass the server's message to the caller unchanged.
                        listener.error(bean.getMessage());
                    }
                }catch (Exception e){
                    // Parse failures, including the empty-body case, are logged under the NET tag
                    // and reported to error with one fixed prefix plus the exception message.
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        // Nothing is sent until execute is called; the callback must be set first, as it is just
        // above.
        task.execute();
    }



    /**
     * Returns only the data part of the pay configuration, with the same 1, 100 and other-code
     * handling as getPayRecords.
     */
    public static void getPayConfig(RequestListener<PayConfigBean.Data> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    // This request carries only the three session fields; the token alone
                    // identifies the user.
                    HashMap map = new HashMap<>();

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);
                    map.put("token", AppSession.user.getToken());
                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.payConfigPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    PayConfigBean bean = new Gson().fromJson(result.toString(), PayConfigBean.class);
                    if (bean.getCode()==1){
                        listener.onSuccess(bean.getData());
                    }else if (bean.getCode()==100) {
                        LogoutListener logoutListener = KyzhLib.logoutListener;
                        if (logoutListener != null) {
                            logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else {
                        listener.error(bean.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

    /**
     * Looks up an order's state by oid. Unlike the session-checking methods, code 100 goes to
     * onSuccess together with code 1. The caller therefore receives status.getData() for both and
     * cannot tell them apart from this callback; no logout happens here.
     */
    public static void getOrderStatus(String oid,RequestListener<String> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    // The time is read once so the value that is hashed and the value sent in
                    // "time" are the same.
                    String time = RequestUtils.getTime();
                    // The sign is the MD5 of the token, oid, time and a fixed salt, joined in that
                    // order with no separators. For example, token "t1", oid "9" and time "100"
                    // give a hash input that starts "t19100", with the salt appended.
                    String sign = RequestUtils.md5(AppSession.user.getToken() + oid + time + "YOUR_SIGN_SALT");

                    HashMap map = new HashMap<>();
                    map.put("token", AppSession.user.getToken());
                    map.put("oid", oid);
                    map.put("time",time);
                    map.put("sign",sign);

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);
                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.orderStatusPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    Code status = new Gson().fromJson(result.toString(), Code.class);
                    // Any other code, including a missing one that Gson leaves at its default,
                    // goes to error.
                    if (status.getCode()==1||status.getCode()==100){
                        listener.onSuccess(status.getData());
                    }else{
                        listener.error(status.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

    /**
     * Uses the token passed in by the caller rather than AppSession.user, so it does not need a
     * stored user; appId and memberId still come from AppSession. Only code 1 succeeds here, and
     * code 100 is reported through error like any other failure.
     */
    public static void getCoupons(String oid,String token,RequestListener<ArrayList<ErKaiCouponBean.Data>> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {
                    String time = RequestUtils.getTime();
                    // Same field order as getOrderStatus, but the token is the parameter, so the
                    // signed token and the sent token are the same value.
                    String sign = RequestUtils.md5(token + oid + time + "YOUR_SIGN_SALT");

                    HashMap map = new HashMap<>();
                    map.put("oid", oid);
                    map.put("token", token);
                    map.put("time",time);
                    map.put("sign",sign);

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);

                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.couponsPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    ErKaiCouponBean couponBean = new Gson().fromJson(result.toString(), ErKaiCouponBean.class);
                    // The coupon list is handed over as parsed; if the reply lacks a data field,
                    // Gson leaves it null and onSuccess receives null.
                    if (couponBean.getCode()==1){
                        listener.onSuccess(couponBean.getData());
                    }else{
                        listener.error(couponBean.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

    public static void useCoupon(String type,String oid,String coupon,String coinDikou,RequestListener<String> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    String time = RequestUtils.getTime();
                    // The hash input is the token, oid, time, coupon and type, then the salt, in
                    // that order. coinDikou is sent but is not part of the hash, and reordering
                    // the pieces changes the sign.
                    String sign = RequestUtils.md5(AppSession.user.getToken() + oid + time + coupon + type + "YOUR_SIGN_SALT");

                    HashMap map = new HashMap<>();
                    map.put("token", AppSession.user.getToken());
                    map.put("type", type);
                    map.put("oid", oid);
                    map.put("coupon", coupon);
                    // coinDikou is sent under the field name "coin_dikou".
                    map.put("coin_dikou", coinDikou);
                    map.put("time",time);
                    map.put("sign",sign);

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);

                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.useCouponPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    // On code 1 the data string from the reply is passed on as is.
                    if (code.getCode()==1){
                        listener.onSuccess(code.getData());
                    }else if (code.getCode()==100){
                        listener.onSuccess("@100@");
                    }else{
                        listener.error(code.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }


    /**
     * Creates a payment order tied to the caller's cpOrderId, server and character. The sign here
     * uses AppSession.signKey instead of the fixed salt and includes no time. Only code 1
     * succeeds; code 100 goes to error.
     */
    public static void createErKaiPay(String amount, String charId, String cpOrderId, String serverId, String extInfo,RequestListener<ErKaiPayBean.Data> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);
            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    // MD5 over the uid, cpOrderId, appId, amount and signKey, concatenated in that
                    // order. For uid "u", cpOrderId "c1", appId "a" and amount "6", the hash input
                    // begins "uc1a6", followed by the key. amount is hashed as the exact string
                    // sent below, so "6" and "6.00" give different signs.
                    String sign = RequestUtils.md5(AppSession.user.getUid() + cpOrderId + AppSession.appId + amount + AppSession.signKey);
                    HashMap map = new HashMap<>();
                    map.put("serverid", serverId);
                    map.put("cporderid", cpOrderId);
                    map.put("extinfo", extInfo);
                    map.put("amount", amount);
                    map.put("charid", charId);
                    // paycanal is always "android" for orders created here.
                    map.put("paycanal", "android");

                    map.put("appid", AppSession.appId);
                    map.put("sign", sign);
                    map.put("member_id", AppSession.memberId);
                    // The uid is sent beside member_id, and this request carries no token field.
                    map.put("uid", AppSession.user.getUid());

                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.erKaiPayPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    // The ErKaiPayBean data is returned only on code 1.
                    ErKaiPayBean bean = new Gson().fromJson(result.toString(), ErKaiPayBean.class);
                    if (bean.getCode()==1){
                        listener.onSuccess(bean.getData());
                    }else{
                        listener.error(bean.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

    /**
     * Fetches the paying user's info, with the same session fields and the same 1, 100 and
     * other-code handling as getPayConfig.
     */
    public static void getPayUserInfo(RequestListener<PayUserInfoBean.Data> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    HashMap map = new HashMap<>();

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);
                    map.put("token", AppSession.user.getToken());
                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.payUserInfoPath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    // The caller receives only getData(), not the code or message, on success.
                    PayUserInfoBean bean = new Gson().fromJson(result.toString(), PayUserInfoBean.class);
                    if (bean.getCode()==1){
                        listener.onSuccess(bean.getData());
                    }else if (bean.getCode()==100) {
                        LogoutListener logoutListener = KyzhLib.logoutListener;
                        if (logoutListener != null) {
                            logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else {
                        listener.error(bean.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

    /**
     * Starts a recharge. money and type travel only inside the encrypted value field, and on code
     * 1 the data string is returned. Code 100 takes the same logout path as getPayRecords.
     */
    public static void createRecharge(String money, String type,RequestListener<String> listener){
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int id) {}

            @Override
            public void onPrepare(int id, Object result) {
                LogU.getInstance("NET").e("onTaskPrepare: "+result);

            }

            @Override
            public void onProgress(int id, Object... progress) {
                LogU.getInstance("NET").e("onTaskProgress: "+progress);
            }

            @Override
            public Object doInBackground(int id, Object result) {
                String back = "";
                try {

                    // A separate map is used so Gson turns both values into one JSON object, for
                    // example {"money":"10","type":"x"}, before it is encrypted.
                    HashMap valueMap = new HashMap<>();
                    valueMap.put("money", money);
                    valueMap.put("type", type);
                    // money and type are sent AES-encrypted as one JSON value
                    String value = RequestUtils.aesEcb(new Gson().toJson(valueMap));

                    HashMap map = new HashMap<>();

                    map.put("appid", AppSession.appId);
                    map.put("member_id", AppSession.memberId);
                    // Only this encrypted value carries money and type; neither is posted as a
                    // plain field.
                    map.put("value", value);
                    map.put("token", AppSession.user.getToken());
                    back = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.rechargePath, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return back;
            }

            @Override
            public void onResult(int id, Object result) {
                try {
                    // The reply is read with the generic Code bean, since only its code, message
                    // and data string are used.
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode()==1){
                        listener.onSuccess(code.getData());
                    }else if (code.getCode()==100) {
                        LogoutListener logoutListener = KyzhLib.logoutListener;
                        if (logoutListener != null) {
                            logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else {
                        listener.error(code.getMessage());
                    }
                }catch (Exception e){
                    LogU.getInstance("NET").e("解析异常: "+e.getMessage());
                    listener.error("解析异常: "+e.getMessage());
                }
            }
        });

        task.execute();
    }

}
