package com.tellerel.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellerel.sdk2.beans.UserBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SdkServer;

/**
 * Starts the server stand-in on a free port and signs a game in the way a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;
    protected final List<String> payEvents = new ArrayList<>();
    protected int logouts;

    @Before
    public void startSession() throws Exception {
        server = new SdkServer(0);
        server.addApp("app1", "key1", "8", "首充8折");
        server.addAccount("u1", "tok1", "player1", "20", "5");
        ApiUrls.baseUrl = server.baseUrl;
        KyzhLib.init(RuntimeEnvironment.getApplication(), "app1", "key1");
        AppSession.memberId = "m1";
        AppSession.user = new UserBean("u1", "tok1");
        KyzhLib.logoutListener = () -> logouts++;
        KyzhLib.setPayListener(new PayListener() {
            @Override
            public void success(String oid) {
                payEvents.add("success:" + oid);
            }

            @Override
            public void error(String msg) {
                payEvents.add("error:" + msg);
            }
        });
    }

    /**
     * Lets the requests still running finish and hand their answers to this test's looper, so
     * that none reaches the next test.
     */
    @After
    public void finishRequests() throws InterruptedException {
        settle();
        server.stop();
    }

    /** Waits for the requests still running and runs their answers on the main looper. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(20);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(RequestTask.class.getName())) {
                    thread.join(5000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pay page's alert that the SDK doesn't act on must still return to the page, and a
     * certificate error must leave mixed content blocked.
     */
    protected static void assertPageCallbacksAreSafe(WebView web) {
        JsResult alert = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "请稍候", alert);
        assertTrue(shadowOf(alert).wasCancelled());

        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(), null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** Runs the main looper until the condition holds, while requests run on their threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Moves the main looper's clock forward, running the messages that fall due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records one answer of a request. */
    protected static class Answer<T> implements RequestListener<T> {
        T value;
        String error;
        boolean done;

        @Override
        public void onSuccess(T data) {
            value = data;
            done = true;
        }

        @Override
        public void error(String msg) {
            error = msg;
            done = true;
        }
    }

    protected static <T> Answer<T> awaitAnswer(Answer<T> answer) throws InterruptedException {
        await(() -> answer.done);
        return answer;
    }
}
