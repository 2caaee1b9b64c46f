/*
 * Checks PayApi against the test server, where user u1 is signed in as player1 with balances 20
 * and 5. It covers order status, pay records, pay config, user info and recharge. Answers arrive
 * on the main looper, which awaitAnswer runs until each one is done. A server refusal reaches
 * error with the server's message, and a session that the server ends goes to the logout listener
 * instead of the request's own listener.
 */
package com.tellerel.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tellerel.sdk2.beans.PayConfigBean;
import com.tellerel.sdk2.beans.PayRecordBean;
import com.tellerel.sdk2.beans.PayUserInfoBean;
import com.tellerel.sdk2.beans.UserBean;

import org.junit.Test;

import stubs.SdkServer;

public class PayApiTest extends SdkTestBase {

    @Test
    public void orderStatusIsAnErrorUntilTheOrderIsPaid() throws Exception {
        // While the order is unpaid the status query answers through error. Setting paid on the
        // server's order makes the next query succeed, with the order id as its value.
        SdkServer.Order order = server.addOrder("u1", "6");
        Answer<String> unpaid = new Answer<>();
        PayApi.getOrderStatus(order.oid, unpaid);
        assertEquals("订单未支付", awaitAnswer(unpaid).error);

        order.paid = true;
        Answer<String> paid = new Answer<>();
        PayApi.getOrderStatus(order.oid, paid);
        assertEquals(order.oid, awaitAnswer(paid).value);
    }

    @Test
    public void payRecordsListTheUsersOrders() throws Exception {
        // u2's order must not appear. Of the three orders, only u1's two come back, in the order
        // they were added: the unpaid 6 with status 0, then the paid 30 with status 1.
        server.addAccount("u2", "tok2", "other", "0", "0");
        server.addOrder("u2", "1");
        SdkServer.Order first = server.addOrder("u1", "6");
        server.addOrder("u1", "30").paid = true;
        Answer<PayRecordBean> records = new Answer<>();
        PayApi.getPayRecords(1, records);

        PayRecordBean bean = awaitAnswer(records).value;
        assertEquals(2, bean.getData().size());
        assertEquals(first.oid, bean.getData().get(0).getOid());
        assertEquals("0", bean.getData().get(0).getStatus());
        assertEquals("30", bean.getData().get(1).getMoney());
        assertEquals("1", bean.getData().get(1).getStatus());
    }

    @Test
    public void payConfigHasThePayMenu() throws Exception {
        Answer<PayConfigBean.Data> config = new Answer<>();
        PayApi.getPayConfig(config);

        PayConfigBean.Data data = awaitAnswer(config).value;
        assertEquals(3, data.getPay_menu().size());
        assertEquals("wxpay", data.getPay_menu().get(1).getType());
        assertEquals(0, data.getPay_menu().get(2).getStatus());
    }

    @Test
    public void payUserInfoHasNameAndBalances() throws Exception {
        Answer<PayUserInfoBean.Data> info = new Answer<>();
        PayApi.getPayUserInfo(info);

        PayUserInfoBean.Data data = awaitAnswer(info).value;
        assertEquals("player1", data.getUser_name());
        assertEquals("20", data.getCoin());
        assertEquals("5", data.getBind_coin());
    }

    @Test
    public void rechargeSendsMoneyAndTypeEncryptedAndGetsThePayPage() throws Exception {
        Answer<String> recharge = new Answer<>();
        // The order the server records keeps the amount 30 and the type wxpay it was sent. The
        // answer is the pay page URL, formed from baseUrl, then pay/page?oid=, then the new
        // order's id.
        PayApi.createRecharge("30", "wxpay", recharge);

        String url = awaitAnswer(recharge).value;
        SdkServer.Order order = server.orders.values().iterator().next();
        assertEquals(server.baseUrl + "pay/page?oid=" + order.oid, url);
        assertEquals("30", order.amount);
        assertEquals("wxpay", order.type);
    }

    @Test
    public void rechargeRefusalsReachError() throws Exception {
        Answer<String> badMoney = new Answer<>();
        Answer<String> badType = new Answer<>();
        // A negative amount and a pay type the server does not offer are each refused with the
        // server's message, and neither request creates an order.
        PayApi.createRecharge("-5", "wxpay", badMoney);
        PayApi.createRecharge("30", "unionpay", badType);

        assertEquals("充值金额错误", awaitAnswer(badMoney).error);
        assertEquals("充值方式不可用", awaitAnswer(badType).error);
        assertEquals(0, server.orders.size());
    }

    @Test
    public void sessionOverReachesTheLogoutListener() throws Exception {
        // An expired token makes the server end the session. The logout listener counts one call,
        // and the request's own listener is never called, so done stays false and value stays
        // null.
        AppSession.user = new UserBean("u1", "expired");
        Answer<PayUserInfoBean.Data> info = new Answer<>();
        PayApi.getPayUserInfo(info);

        await(() -> logouts == 1);
        assertFalse(info.done);
        assertNull(info.value);
    }
}
