/*
 * Shows a payment page in a WebView and reports the order's outcome to KyzhLib's pay listener.
 * onCreate reads the order id and page url from the Intent and calls startPay, whose loadPayPage
 * checks the order status through PayApi and then loads the page. An unpaid order starts a handler
 * loop that rechecks the status, first after 3 s and then every 4 s. The page can end the activity
 * or replace the order id through JavaScript alerts. Every path that reports sets the shared
 * reported flag, and the status callbacks and onDestroy return early once it is set.
 */
package com.tellerel.sdk2.pager.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.tellerel.sdk2.ApiUrls;
import com.tellerel.sdk2.PayApi;
import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.weight.TitleView;

import java.util.HashMap;
import java.util.Map;

public class KyzhPayNewActivity extends KyzhBaseActivity {

    /**
     * Starts as the Intent's url extra; each navigation caught by the WebViewClient overwrites it.
     */
    public String url = "";
    /**
     * Read by every status check and poll; an alert from the page can replace it while polling
     * runs.
     */
    public String oid = "";
    public Boolean paySuccess;
    // Set once the pay listener has heard this order's outcome; later status answers are dropped.
    private boolean reported;

    /**
     * Taken from the layout in onCreate before startPay, which uses it straight away.
     */
    public WebView webView;

    /**
     * Drives the status polls with what = 1 messages; onDestroy removes any that are still queued.
     */
    public final PayResultHandler handler = new PayResultHandler();

    @SuppressLint("SetJavaScriptEnabled")
    public final void startPay() {
        //加载支付页面
        loadPayPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadPayPage() {

        // This check starts before the page is set up. If the order is already paid the activity
        // reports success and finishes; otherwise polling begins.
        PayApi.getOrderStatus(oid, new RequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (reported) return;
                reported = true;
                LogU.getInstance("").e("支付成功");
                KyzhLib.getPayListener().success(oid);
                finish();
            }

            @Override
            public void error(String msg) {
                if (reported) return;
                //未支付则开始轮询订单状态
                LogU.getInstance("").e("开始轮询1");
                Message message = Message.obtain();
                message.what = 1;
                message.obj = oid;
                // First recheck after 3 s, carrying the oid current at this moment.
                handler.sendMessageDelayed(message, 3000);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        //使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true);
        // 开启database storage API功能
        webSettings.setDatabaseEnabled(true);
        //自适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 缩放操作
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //其他细节操作
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存
        //支持自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page talks back through alert text. "支付成功" closes the activity. Text
                // containing "order" carries a new order id after its first five characters, e.g.
                // "order123" gives "123". A poll already queued checks the oid it was sent with;
                // the polls after it check the new one. Any other alert is only released.
                if (message != null) {
                    // Every branch cancels the JsResult, because returning true means the app owns
                    // the dialog; an unreleased result leaves the page's alert call waiting.
                    if (TextUtils.equals(message, "支付成功")) {
                        paySuccess = true;
                        result.cancel();
                        // No report is made here; finishing leads to onDestroy, whose status check
                        // reports the result.
                        finish();
                    } else if (message.contains("order")) {
                        // Containing "order" means the text has at least five characters, so
                        // substring(5) cannot throw.
                        oid = message.substring(5);
                        result.cancel();
                    } else if (TextUtils.equals(message, "领取代金券")) {
                        result.cancel();
                    } else {
                        result.cancel();
                    }
                }
                //返回true表示自行处理弹窗，不再显示alert
                return true;
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The field now holds the requested address, so the tests below use it.
                    url = request.getUrl().toString();
                }
                try {
                    // Any https address also passes the http test; other schemes take the else
                    // branch.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", ApiUrls.baseUrl);
                        //重定向地址重新加载
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        //非http地址交给外部应用（如支付客户端）打开
                        LogU.getInstance("").e("开始轮询");
                        paySuccess = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app handles the scheme, startActivity throws and the catch returns
                        // false, leaving the WebView to handle the address.
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //不允许Mixed Content（https页面中加载http资源）
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                //证书校验失败时中止加载
                handler.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history before leaving; leaving this way leaves reporting
        // to onDestroy.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must provide views whose ids are named title and web, which are looked up
        // below.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_payresult"));

        TitleView title = findViewById(CPResourceUtil.getId("title"));
        title.initTitle("充值中心", CPResourceUtil.getColorId("kyzh_font_33"), true, false);

        // Both extras are read before startPay at the end of onCreate, which depends on them.
        oid = getIntent().getStringExtra("oid");
        url = getIntent().getStringExtra("url");
        webView = findViewById(CPResourceUtil.getId("web"));


        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This error is the outcome, so onDestroy runs no status check of its own.
                reported = true;
                // Reports failure itself and then finishes; the flag set above keeps pending
                // status callbacks and onDestroy silent.
                webView.destroy();
                KyzhLib.getPayListener().error("支付失败");
                finish();
            }
        });
        startPay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued polls are dropped first. A check already in flight still calls back, but it finds
        // reported set and returns.
        handler.removeMessages(1);
        // Final check on an exit path that has reported nothing yet. It reports success for a
        // paid order and "支付取消" otherwise.
        if (reported) return;
        reported = true;
        // Checks oid as it stands now, which may be an id taken from a page alert.
        PayApi.getOrderStatus(oid, new RequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                LogU.getInstance("").e("支付成功");
                KyzhLib.getPayListener().success(oid);
            }

            @Override
            public void error(String msg) {
                KyzhLib.getPayListener().error("支付取消");
            }
        });
    }

    /**
     * Inner non-static class, so it shares reported and oid with the activity and can call finish.
     */
    public class PayResultHandler extends Handler {

        public PayResultHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Each message carries the oid it was queued with. Success drops any pending polls
            // before finishing; any other result queues another check of the current oid in 4 s,
            // until an outcome is reported.
            final String queuedOid = message.obj.toString();
            LogU.getInstance("").e("开始轮询4" + queuedOid);
            PayApi.getOrderStatus(queuedOid, new RequestListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (reported) return;
                    reported = true;
                    LogU.getInstance("").e("开始轮询2" + queuedOid);
                    // Clears other queued polls so none runs after the activity has reported.
                    removeMessages(1);
                    KyzhLib.getPayListener().success(queuedOid);
                    finish();
                }

                @Override
                public void error(String msg) {
                    if (reported) return;
                    LogU.getInstance("").e("开始轮询3" + queuedOid);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = oid;
                    sendMessageDelayed(message, 4000);
                }
            });
            super.handleMessage(message);
        }
    }

}
