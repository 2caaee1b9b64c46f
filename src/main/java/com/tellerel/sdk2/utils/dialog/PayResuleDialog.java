/*
 * Loads the payment page in a WebView dialog and settles the order by asking the server through
 * PayApi.getOrderStatus, treating onSuccess as paid. It asks once when the dialog opens, again
 * every time PayResultHandler fires, when the page alerts "支付成功", and when the close button is
 * pressed. The static dialog field is the shared state: every status callback returns early once
 * the field is null. Every path that reports success removes the pending poll message (what 1)
 * before calling dismissDialog.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellerel.sdk2.BaseDialog;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.ApiUrls;
import com.tellerel.sdk2.PayApi;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.weight.TitleView;

import java.util.HashMap;

/**
 * @description 储值结果web展示
 */
public class PayResuleDialog extends BaseDialog {

    /**
     * The result dialog currently shown. It is set to null once dismissed, and a status answer that
     * arrives after that is dropped, so the pay listener hears one outcome.
     */
    public static AlertDialog dialog;


    /**
     * The field is set to null only when a showing dialog was actually dismissed, and the null is
     * what turns the status callbacks into no-ops.
     */
    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Opens the payment page in a WebView and checks the order status at once. If the order is not
     * yet paid, PayResultHandler re-checks it every 3 seconds until a check succeeds.
     */
    public static void showPayDialog(final Context context, final String order, String url, EmptyListener listener) {
        // One handler is created per showPayDialog call. Its no-argument Handler constructor binds
        // it to the Looper of the calling thread. The removeMessages(1) calls below cancel polls
        // that are queued on this handler only.
        final PayResultHandler handler = new PayResultHandler();

        View dialogView = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_payresult"), null);

        final WebView web = dialogView.findViewById(CPResourceUtil.getId("web"));

        TitleView title = dialogView.findViewById(CPResourceUtil.getId("title"));

        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed right away. The status query below decides whether the
                // listener hears success or failure.
                web.destroy();
                //查询订单状态
                PayApi.getOrderStatus(order, new RequestListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (dialog == null) return;
                        LogU.getInstance("").e("支付成功");
                        KyzhLib.getPayListener().success(order);
                        // Queued polls are removed before the dialog closes, so no further status
                        // checks get posted.
                        handler.removeMessages(1);
                        dismissDialog();
                    }

                    @Override
                    public void error(String msg) {
                        if (dialog == null) return;
                        //支付失败
                        KyzhLib.getPayListener().error("支付失败");
                        handler.removeMessages(1);
                        dismissDialog();
                    }
                });


            }
        });


        final WebSettings webSettings = web.getSettings();

        // JavaScript must be on for the page to run its scripts and raise the alerts handled in
        // onJsAlert.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the WebView shows no native alert. cancel() ends the page's
                // pending alert call, whatever its text.
                if (message != null) {
                    // The page's "支付成功" alert does not report success by itself; the server status
                    // decides. If that check fails, the failure is only logged and the polling
                    // loop keeps going.
                    if (TextUtils.equals(message, "支付成功")) {
                        //以服务端订单状态为准
                        PayApi.getOrderStatus(order, new RequestListener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                if (dialog == null) return;
                                KyzhLib.getPayListener().success(order);
                                handler.removeMessages(1);
                                dismissDialog();
                            }

                            @Override
                            public void error(String msg) {
                                LogU.getInstance("").e("订单未完成" + order);
                            }
                        });
                        result.cancel();
                    } else if (message.contains("order")) {
                        result.cancel();
                    } else if (TextUtils.equals(message, "领取代金券")) {
                        result.cancel();
                    } else {
                        result.cancel();
                    }
                }
                return true;
            }

        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView the app handled the URL. Returning false, after
                // an exception, lets the WebView load it itself.
                boolean result;
                String uri = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = request.getUrl().toString();
                }
                try {
                    // An https URL already passes the "http" prefix check. Web URLs are loaded
                    // again through loadUrl with the Referer header added, which the plain initial
                    // load below does not send.
                    if (uri.startsWith("http") || uri.startsWith("https")) {
                        HashMap<String, String> headerMap = new HashMap<>();
                        //带上referer
                        headerMap.put("Referer", ApiUrls.REFERER);
                        // 对于http和https的URL使用WebView正常加载
                        view.loadUrl(uri, headerMap);
                    } else {
                        LogU.getInstance("").e("开始轮询");
                        // 对于其他协议的URL，尝试使用系统默认的处理方式
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // scheme. The catch below turns that into a false return.
                        context.startActivity(intent);
                    }

                    result = true;
                } catch (Exception e) {
                    // 跳转失败
                    result = false;
                }


                return result;
            }
        });

        web.loadUrl(url);

        // Back-key and outside-tap cancelling is turned off, so the dialog closes through
        // dismissDialog.
        dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog")).setCancelable(false).setView(dialogView).create();
        dialog.show();

        //查询订单
        PayApi.getOrderStatus(order, new RequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (dialog == null) return;
                LogU.getInstance("").e("支付成功");
                KyzhLib.getPayListener().success(order);
                handler.removeMessages(1);
                dismissDialog();
            }

            @Override
            public void error(String msg) {
                if (dialog == null) return;
                LogU.getInstance("").e("开始轮询1");
                Message message = Message.obtain();
                message.what = 1;
                message.obj = order;
                handler.sendMessageDelayed(message, 3000);
            }
        });
    }

    /**
     * Polls the order status. Each failed check posts the same message again after 3 seconds while
     * the dialog is shown, and a success ends the loop and closes the dialog.
     */
    public static class PayResultHandler extends Handler {

        /**
         * Private, but showPayDialog can still call it because PayResuleDialog is the enclosing
         * class.
         */
        private PayResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // obj is always the order string that showPayDialog or an earlier poll put in the
            // message.
            final String oid = msg.obj.toString();
            LogU.getInstance("").e("开始轮询4" + oid);
            PayApi.getOrderStatus(oid, new RequestListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (dialog == null) return;
                    LogU.getInstance("").e("开始轮询2" + oid);
                    //支付成功
                    removeMessages(1);
                    KyzhLib.getPayListener().success(oid);

                    dismissDialog();
                }

                @Override
                public void error(String msg) {
                    if (dialog == null) return;
                    LogU.getInstance("").e("开始轮询3" + oid);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = oid;
                    // Each retry posts a new Message built with obtain() instead of reusing msg,
                    // which the Looper recycles after handleMessage returns.
                    sendMessageDelayed(message, 3000);
                }
            });
            super.handleMessage(msg);
        }
    }
}
