/*
 * Drives the pay page activity, started from an intent that carries an order id and the order's
 * pay page URL. The activity polls the order status through Handler messages with what 1. The
 * tests check that a poll finding the order paid finishes the activity with one success, that the
 * close button gives one failure, and that both leave no poll queued. They also check page alerts,
 * certificate errors and the back key.
 */
package com.tellerel.sdk2.pager.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellerel.sdk2.SdkTestBase;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.SdkServer;

public class KyzhPayNewActivityTest extends SdkTestBase {

    private SdkServer.Order order;
    private String url;
    private ActivityController<KyzhPayNewActivity> controller;
    private KyzhPayNewActivity activity;

    @Before
    public void openPayPage() throws Exception {
        order = server.addOrder("u1", "6");
        url = server.baseUrl + "pay/page?oid=" + order.oid;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KyzhPayNewActivity.class)
                .putExtra("oid", order.oid).putExtra("url", url);
        // setup runs create, start and resume, so the page load and the first status check begin
        // here.
        controller = Robolectric.buildActivity(KyzhPayNewActivity.class, intent).setup();
        activity = controller.get();
        // The first status check finds the order unpaid and queues the first poll.
        await(() -> activity.handler.hasMessages(1));
    }

    @Test
    public void showsThePageAndFinishesWhenAPollFindsTheOrderPaid() throws Exception {
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        // Advancing 3 seconds fires the queued poll. The order is still unpaid, so another poll is
        // queued and the activity stays open.
        advance(3000);
        await(() -> activity.handler.hasMessages(1));
        assertFalse(activity.isFinishing());

        // Once the order is paid, the next poll finds it and the activity finishes. destroy and
        // settle let every pending answer run, so payEvents holds exactly one success and no poll
        // remains queued.
        order.paid = true;
        advance(4000);
        await(() -> activity.isFinishing());
        controller.destroy();
        settle();
        assertEquals(List.of("success:" + order.oid), payEvents);
        assertFalse(activity.handler.hasMessages(1));
    }

    @Test
    public void closeButtonReportsFailureOnceAndStopsPolling() throws Exception {
        ((TitleView) activity.findViewById(CPResourceUtil.getId("title"))).getClose().performClick();
        // Clicking close finishes the activity at once. After destroy and settle, no poll is left
        // and the pay listener has received exactly one error, so a late status answer adds no
        // event.
        assertTrue(activity.isFinishing());
        controller.destroy();
        settle();

        assertEquals(List.of("error:支付失败"), payEvents);
        assertFalse(activity.handler.hasMessages(1));
    }

    @Test
    public void otherAlertsAreReleasedAndCertificateErrorsAllowNoMixedContent() {
        assertPageCallbacksAreSafe(activity.webView);
    }

    @Test
    public void backStepsThroughPageHistoryBeforeLeaving() {
        // With two history entries, the first back press goes back one page and the activity stays
        // open. The second press finds no history left and finishes it.
        shadowOf(activity.webView).pushEntryToHistory(url);
        shadowOf(activity.webView).pushEntryToHistory(url + "&step=2");
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
