/*
 * Fetches notices from the server: loadNotice asks for one page of the list and loadNoticeInfo for
 * one notice by id. Each builds a RequestTask whose callback posts a form with the app id and the
 * session user's token in doInBackground. It then parses the reply with Gson in onResult. Code 1
 * goes to listener.onSuccess, code 100 ends the session through KyzhLib, and any other code or a
 * parse failure goes to listener.error. The two methods differ only in the posted key, the
 * endpoint and what onSuccess receives.
 */
package com.tellerel.sdk2;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.NoticeBean;
import com.tellerel.sdk2.beans.NoticeInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class NoticeApi {

    /**
     * The page number is posted unchanged under key p, with no range check on this side.
     */
    public static void loadNotice(final int page, final RequestListener<NoticeBean> listener) {
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onPrepare(int taskId, Object params) {
                // Both log hooks only write at error level under the NET tag and never touch the
                // listener.
                LogU.getInstance("NET").e("onTaskPrepare: " + params);
            }

            @Override
            public void onProgress(int taskId, Object... result) {
                LogU.getInstance("NET").e("onTaskProgress: " + result);
            }

            @Override
            public Object doInBackground(int taskId, Object params) {
                // Stays empty if the request throws. Gson parses an empty string to null, so
                // getCode fails in onResult and the listener gets the parse-error message
                // instead.
                String result = "";
                try {
                    // Raw map mixing an Integer page with String values, handed to HttpUtil.post
                    // as it is.
                    HashMap map = new HashMap<>();
                    map.put("p", page);
                    map.put("appid", AppSession.appId);
                    // With no session user this line throws, and the catch below treats that like
                    // a failed request.
                    map.put("token", AppSession.user.getToken());
                    result = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.noticeUrl, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(int taskId, Object result) {
                try {
                    NoticeBean bean = new Gson().fromJson(result.toString(), NoticeBean.class);
                    // Only 1 counts as success. 100 is handled as an ended session, and every
                    // other code passes the server's message to the listener.
                    if (bean.getCode() == 1) {
                        //调用成功
                        listener.onSuccess(bean);
                    } else if (bean.getCode() == 100) {
                        // On this path neither listener method runs. A registered logout listener
                        // takes over; without one, KyzhLib data is cleared and System.exit(0) ends
                        // the whole process.
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(bean.getMessage());
                    }
                } catch (Exception ex) {
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                    // Lands here for a parse failure and also when the listener's own onSuccess
                    // throws, reported with the fixed prefix plus the exception message.
                    listener.error("解析异常: " + ex.getMessage());
                }
            }
        });
        // The callback is attached before execute, so every hook is in place when the task starts.
        task.execute();
    }

    /**
     * Posts the notice id under key id. Unlike loadNotice, onSuccess receives only the data part
     * of the reply, which stays null when the reply has no data field.
     */
    public static void loadNoticeInfo(final String id, final RequestListener<NoticeInfoBean.Data> listener) {
        RequestTask task = new RequestTask();
        task.setCallback(new RequestTask.TaskCallback() {
            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onPrepare(int taskId, Object params) {
                LogU.getInstance("NET").e("onTaskPrepare: " + params);
            }

            @Override
            public void onProgress(int taskId, Object... result) {
                LogU.getInstance("NET").e("onTaskProgress: " + result);
            }

            @Override
            public Object doInBackground(int taskId, Object params) {
                // Empty on failure, giving the same parse-error path as in loadNotice.
                String result = "";
                try {
                    HashMap map = new HashMap<>();
                    map.put("id", id);
                    map.put("appid", AppSession.appId);
                    map.put("token", AppSession.user.getToken());
                    result = HttpUtil.post(ApiUrls.baseUrl + ApiUrls.noticeInfoUrl, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(int taskId, Object result) {
                try {
                    NoticeInfoBean bean = new Gson().fromJson(result.toString(), NoticeInfoBean.class);
                    if (bean.getCode() == 1) {
                        //调用成功，返回data
                        listener.onSuccess(bean.getData());
                    } else if (bean.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(bean.getMessage());
                    }
                } catch (Exception ex) {
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                    listener.error("解析异常: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

}
