/*
 * Checks how the pay-result dialog polls order status against the stub server. Setup stores an
 * unpaid order of 6 and opens the dialog on its pay page. Each test then marks the order paid or
 * closes the dialog, and reads the pay events and the main looper's queue, where a queued task
 * stands for a pending poll.
 */
package com.tellerel.sdk2.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellerel.sdk2.SdkTestBase;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import stubs.SdkServer;

public class PayResuleDialogTest extends SdkTestBase {

    private SdkServer.Order order;

    @Before
    public void showPayPage() throws Exception {
        // A new order starts unpaid, so every status check answers code 0 订单未支付 until a test sets
        // paid.
        order = server.addOrder("u1", "6");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayResuleDialog.showPayDialog(activity, order.oid, server.baseUrl + "pay/page?oid=" + order.oid, () -> { });
        // The first status check finds the order unpaid and schedules the first poll.
        await(() -> pendingPoll() != null);
    }

    @Test
    public void aPollThatFindsTheOrderPaidReportsSuccessAndEndsPolling() throws Exception {
        order.paid = true;
        // The order is paid before the queued poll is reached, so that poll's status request gets
        // code 1 已支付.
        advance(3000);
        await(() -> PayResuleDialog.dialog == null);

        assertEquals("success:" + order.oid, payEvents.get(0));
        assertNull(pendingPoll());
    }

    @Test
    public void closeButtonReportsFailureForAnUnpaidOrder() throws Exception {
        TitleView title = PayResuleDialog.dialog.findViewById(CPResourceUtil.getId("title"));
        title.getClose().performClick();
        await(() -> PayResuleDialog.dialog == null);

        assertEquals("error:支付失败", payEvents.get(0));
        assertNull(pendingPoll());
    }

    @Test
    public void aPaidOrderIsReportedOnceWhenClosedWhileAPollRuns() throws Exception {
        TitleView title = PayResuleDialog.dialog.findViewById(CPResourceUtil.getId("title"));
        order.paid = true;
        advance(3000);
        // Closing right after the paid poll must not add a failure event: the list must hold the
        // success alone.
        title.getClose().performClick();
        settle();

        assertEquals(List.of("success:" + order.oid), payEvents);
        assertNull(pendingPoll());
    }

    @Test
    public void otherAlertsAreReleasedAndCertificateErrorsAllowNoMixedContent() {
        assertPageCallbacksAreSafe(PayResuleDialog.dialog.findViewById(CPResourceUtil.getId("web")));
    }

    private static Duration pendingPoll() {
        // Robolectric gives zero when nothing is queued on the main looper, and that is mapped to
        // null so the asserts read as no pending poll.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return next.isZero() ? null : next;
    }
}
