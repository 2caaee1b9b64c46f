/*
 * Drives the pay dialog against the in-process stub server: most tests open it for a 100 yuan game
 * order, wait until it has filled, then read view texts by resource id and click through to the
 * pay page or to a reported pay event. Expected totals follow the server's rule: the amount less
 * any coupon, times the discount over ten, less any chosen coin balance, and never below zero.
 * State is shared through dialog statics and the server's order map. Setup clears the statics, and
 * the helpers expect exactly one order per test.
 */
package com.tellerel.sdk2.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.PayParamKeys;
import com.tellerel.sdk2.SdkTestBase;
import com.tellerel.sdk2.beans.UserBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.AppSession;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.SdkServer;

public class PayDialogTest extends SdkTestBase {

    private Activity activity;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These are three coupons for account u1 with thresholds of 50, 100 and 500. The server
        // lists only coupons whose threshold is at most the order amount, so a 100 order gets c1
        // and c2, which is the 2张可用 the tests expect.
        server.addCoupon("c1", "u1", "满50减5", "5", "50", "2027-12-31");
        server.addCoupon("c2", "u1", "满100减10", "10", "100", "2027-06-30");
        server.addCoupon("c3", "u1", "满500减50", "50", "500", "2027-06-30");
        // The tests wait for these statics to become non-null, so a dialog left over from an
        // earlier test must be cleared first or those waits would pass at once.
        PayDialog.dialog = null;
        PayResuleDialog.dialog = null;
    }

    @Test
    public void payingAGameOrderOpensItsPayPage() throws Exception {
        showPay();
        SdkServer.Order order = onlyOrder();
        assertEquals("cp-9", order.cporderid);
        assertEquals("s1", order.serverid);
        assertEquals("role-7", order.charid);
        assertEquals("ext", order.extinfo);
        assertEquals("充值账号：player1", text("tvAccount"));
        assertEquals("100元", text("payMoney"));
        assertEquals("20", text("tvPTB"));
        assertEquals("5", text("tvBb"));
        assertEquals("8折", text("tvZK"));
        assertEquals("首充8折", text("tvZK2"));
        assertEquals("2张可用", text("tvQuan"));
        assertEquals("支付宝", text("tvPay"));
        // The discount of 8 turns the 100 order into 100 × 8 / 10 = 80.0 before any coin or coupon
        // is chosen.
        assertEquals("￥80.0 确认并支付", text("tvTips1"));

        // rb1 picks the coin balance of 20, so the total becomes 80 − 20 = 60 and is now shown
        // with two decimals.
        view("rb1").performClick();
        assertEquals("￥60.00 确认并支付", text("tvTips1"));
        view("linSubmit").performClick();
        // The result dialog appears only after the submit answer arrives, so the test waits for it
        // rather than reading at once.
        await(() -> PayResuleDialog.dialog != null);

        assertFalse(PayDialog.dialog.isShowing());
        // The server sets an order's due field only when it answers the coupon-and-method request,
        // so this checks what was actually sent.
        assertEquals("60", order.due);
        WebView web = PayResuleDialog.dialog.findViewById(CPResourceUtil.getId("web"));
        // The web view should load the stub's pay page for this order id, the same URL the server
        // returns.
        assertEquals(server.baseUrl + "pay/page?oid=" + order.oid, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pickingAPayMethodChangesTheShownAndSentType() throws Exception {
        showPay();
        view("linPay").performClick();
        ListView list = PayStateDialog.payStateDialog.findViewById(CPResourceUtil.getId("list"));
        // The server offers three methods, but only the two with status 1 are expected in the
        // list, and row 1 is the second of them, wxpay.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("微信支付", rowText(list, 1, "tvName"));

        // The click selects position 1 with no row view. The picker should close, and the choice
        // should show on the page and later be stored as the order's type.
        list.performItemClick(null, 1, 1);
        assertFalse(PayStateDialog.payStateDialog.isShowing());
        assertEquals("微信支付", text("tvPay"));
        view("linSubmit").performClick();
        await(() -> PayResuleDialog.dialog != null);
        assertEquals("wxpay", onlyOrder().type);
    }

    @Test
    public void pickingACouponShowsItAndLowersTheTotal() throws Exception {
        showPay();
        view("tvGet").performClick();
        ListView list = PayCouponDialog.dialog.findViewById(CPResourceUtil.getId("list"));
        // Only c1 and c2 meet a 100 amount, and row 1 is c2, the 10-off coupon with a threshold of
        // 100 and its end date.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("￥10", rowText(list, 1, "tvMoney"));
        assertEquals("满100可用", rowText(list, 1, "man"));
        assertEquals("有效期至2027-06-30", rowText(list, 1, "tvTime"));

        list.performItemClick(null, 1, 1);
        assertEquals("满100减10", text("tvQuan"));
        // (100 − 10) × 8 / 10 = 72 with no coin chosen, and the server stores the same 72 as due.
        assertEquals("￥72.0 确认并支付", text("tvTips1"));
        view("linSubmit").performClick();
        await(() -> PayResuleDialog.dialog != null);
        assertEquals("72", onlyOrder().due);
    }

    @Test
    public void sumMoneyAppliesCouponDiscountAndCoinsWithAFloorAtZero() {
        TextView tips1 = new TextView(activity);
        TextView tips2 = new TextView(activity);
        Map<String, BigDecimal> map = new HashMap<>();
        map.put("money", new BigDecimal("100"));
        map.put("coupon", BigDecimal.TEN);
        map.put("zhekou", new BigDecimal("8"));
        map.put("coin", new BigDecimal("20"));
        map.put("bindCoin", new BigDecimal("5"));
        map.put("coinDikou", BigDecimal.ZERO);
        // The savings line is the first argument and the total line the second. With no coin: (100
        // − 10) × 8 / 10 = 72, saving 100 − 72 = 28.
        PayDialog.sumMoney(tips2, tips1, map);
        assertEquals("￥72.0 确认并支付", tips1.getText().toString());
        assertEquals("充值已优惠28.0元", tips2.getText().toString());

        // coinDikou 1 subtracts the coin balance: 72 − 20 = 52, saving 48, and the text now
        // carries two decimals.
        map.put("coinDikou", BigDecimal.ONE);
        PayDialog.sumMoney(tips2, tips1, map);
        assertEquals("￥52.00 确认并支付", tips1.getText().toString());
        assertEquals("充值已优惠48.00元", tips2.getText().toString());

        // coinDikou 2 subtracts the bound balance instead: 72 − 5 = 67.
        map.put("coinDikou", new BigDecimal(2));
        PayDialog.sumMoney(tips2, tips1, map);
        assertEquals("￥67.00 确认并支付", tips1.getText().toString());

        // A coin balance of 200 gives 72 − 200 = −128, so the total floors at 0 and the saving is
        // the full 100.
        map.put("coin", new BigDecimal("200"));
        map.put("coinDikou", BigDecimal.ONE);
        PayDialog.sumMoney(tips2, tips1, map);
        assertEquals("￥0 确认并支付", tips1.getText().toString());
        assertEquals("充值已优惠100元", tips2.getText().toString());
    }

    @Test
    public void emptyBalancesNoCouponAndFullPriceHideTheirRows() throws Exception {
        // app2 has a discount of 10, which means none, and an empty note. u3 has zero balances and
        // no coupons, so the create answer flags is_coin, is_bind and is_coupon all as 0.
        server.addApp("app2", "key2", "10", "");
        server.addAccount("u3", "tok3", "player3", "0", "0");
        // Switching the app and the user makes the next order go out as u3 under app2.
        KyzhLib.init(activity, "app2", "key2");
        AppSession.user = new UserBean("u3", "tok3");
        showPay();

        for (String id : new String[]{"linCoin", "rb1", "linBind", "rb2", "linZheKou", "reCoupon"}) {
            assertEquals(id, View.GONE, view(id).getVisibility());
        }
        // At full price the total is 100 × 10 / 10 = 100.0.
        assertEquals("￥100.0 确认并支付", text("tvTips1"));
    }

    @Test
    public void aRefusedOrderShowsAToastAndNoDialog() throws Exception {
        // With the wrong key, the sign no longer matches md5 of uid, cporderid, appid, amount and
        // the sign key. The server then answers code 0 with 签名错误 before it stores any order.
        KyzhLib.init(activity, "app1", "wrong-key");
        PayDialog.showPayDialog(activity, gameOrder());
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("error:签名错误"), payEvents);
        assertNull(PayDialog.dialog);
        assertNull(LoadDialog.dialog);
        assertEquals(0, server.orders.size());
    }

    @Test
    public void aFailedCouponFetchReadsNoneUsable() throws Exception {
        PayDialog.showPayDialog(activity, gameOrder());
        // This polls up to 500 times at 10 ms each, about five seconds, for the create request to
        // store its order. If no order arrives, onlyOrder fails its size check.
        for (int i = 0; i < 500 && server.orders.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The order's answer waits on the main looper; a changed order token makes the coupon
        // fetch's sign fail.
        onlyOrder().token = "changed";
        await(() -> PayDialog.dialog != null && !text("tvTips1").isEmpty());

        // With the coupon answer refused, the count should read zero and the coupon picker link
        // should be hidden.
        assertEquals("0张可用", text("tvQuan"));
        assertEquals(View.GONE, view("tvGet").getVisibility());
    }

    @Test
    public void submittingAnAlreadyPaidOrderReportsSuccessWithoutThePayPage() throws Exception {
        showPay();
        // The order is marked paid after the page filled, so the coupon-and-method request gets
        // code 100 订单已支付. The test expects that answer to be reported as success with the order id
        // instead of opening the pay page.
        onlyOrder().paid = true;
        view("linSubmit").performClick();
        await(() -> !payEvents.isEmpty());

        assertEquals("success:" + onlyOrder().oid, payEvents.get(0));
        assertFalse(PayDialog.dialog.isShowing());
        assertNull(PayResuleDialog.dialog);
    }

    @Test
    public void closingThePayDialogReportsFailure() throws Exception {
        showPay();
        ((TitleView) view("title")).getClose().performClick();

        // Closing without paying should put the failure message first among the pay events.
        assertEquals("error:支付失败", payEvents.get(0));
        assertFalse(PayDialog.dialog.isShowing());
    }

    /**
     * A 100 yuan order with fixed partner ids, which the first test reads back from the server's
     * stored order.
     */
    private HashMap<String, String> gameOrder() {
        HashMap<String, String> map = new HashMap<>();
        map.put(PayParamKeys.MONEY, "100");
        map.put(PayParamKeys.CP_ORDER, "cp-9");
        map.put(PayParamKeys.SERVER, "s1");
        map.put(PayParamKeys.ROLE, "role-7");
        map.put(PayParamKeys.EXTEND, "ext");
        return map;
    }

    private void showPay() throws Exception {
        PayDialog.showPayDialog(activity, gameOrder());
        // This waits until the total line has text, so reads happen only after the page shows a
        // computed total.
        await(() -> PayDialog.dialog != null && !text("tvTips1").isEmpty());
    }

    private SdkServer.Order onlyOrder() {
        // The server's request handling and add methods synchronize on the server object, so
        // holding its lock keeps a request from changing the map mid-read. Exactly one order must
        // exist.
        synchronized (server) {
            assertEquals(1, server.orders.size());
            return server.orders.values().iterator().next();
        }
    }

    private View view(String id) {
        // Ids are resolved by name and searched only in the current PayDialog.dialog, so this
        // works only while that static is set.
        return PayDialog.dialog.findViewById(CPResourceUtil.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, String id) {
        // The row is built fresh from the adapter with no recycled view, so its text can be read
        // without the list being laid out.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(CPResourceUtil.getId(id))).getText().toString();
    }
}
