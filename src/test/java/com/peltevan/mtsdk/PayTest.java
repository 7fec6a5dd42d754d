/*
 * Drives MTSDK.pay through its pay screen and the store's buy screen, then checks the "onBuy"
 * answer, the saved pay info and what the store still holds. setPaid sets a private static flag on
 * BuyActivity by reflection, so the buy screen ends either unpaid or paid; tearDown resets it.
 * orderRecovery restarts the host mid-pay to show that queryInventory returns the unfinished
 * purchase with its order data.
 */
package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.ResUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;
import mtp.peltevan.com.overseas.view.NoInterfacePassportActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BillingService;
import standin.BuyActivity;

/**
 * Pay and order recovery through MTSDK as the game calls them, against the stand-in server and
 * the billing stand-ins (the service and the store's buy screen), in the manifest's
 * PeltevanApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkHost host;
    private MTSDK sdk;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        sdk = MTSDK.getInstance();
        // Every test starts with the SDK initialised; each test logs in itself where it needs to.
        host.init();
    }

    @After
    public void tearDown() throws Exception {
        // paid is static and outlives the test; resetting it keeps the next test's buy screen
        // unpaid.
        setPaid(false);
    }

    /** The buyer pays at the store: only a test may set the store's buy screen so. */
    private static void setPaid(boolean paid) throws Exception {
        Field field = BuyActivity.class.getDeclaredField("paid");
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, paid);
    }

    private String login() {
        sdk.guestLogin(host.activity());
        String answer = host.next();
        assertTrue(answer, answer.startsWith("onLogin 0 "));
        return answer.substring("onLogin 0 ".length());
    }

    /**
     * Every order is 600 JPY for "60 gems" on server s1; only the product id and trade number vary
     * between tests.
     */
    private static MtPayInfo info(String productId, String tradeNo) {
        return MtPayInfo.Builder().setServerName("s1").setProductId(productId).setProductName("60 gems")
                .setPrice(600).setCurrency(MtPayInfo.JPY).setTradeNo(tradeNo);
    }

    /**
     * Runs the pay screen the SDK started, and the store's buy screen it starts, as Android would,
     * and returns the SDK's answer.
     */
    private String runPayScreen(Intent screen) {
        // Builds the pay screen from the intent the SDK started and runs it through its full
        // startup, hands it to host.buy, and then reads the SDK's answer.
        host.buy(Robolectric.buildActivity(NoInterfacePassportActivity.class, screen).setup().get(), false);
        return host.next();
    }

    private String pay(MtPayInfo info) {
        sdk.pay(host.activity(), info);
        // The pay screen is the next activity the application started after pay.
        return runPayScreen(shadowOf(host.app).getNextStartedActivity());
    }

    private static String savedPayInfo() {
        // The pay in progress is saved under "product"; an empty string means nothing is saved.
        return SPUtil.getInstance().getString("product", "");
    }

    @Test
    public void payEndsUnpaid() {
        login();
        // -2 with a null message is the unpaid outcome, and the saved pay info is cleared after
        // it.
        assertEquals("onBuy -2 null", pay(info("gems_60", "T-1")));
        assertEquals("", savedPayInfo());
    }

    @Test
    public void paidPayGivesTheOrder() throws Exception {
        String lk = login();
        setPaid(true);
        String answer = pay(info("gems_60", "T-2"));
        // On success the message is the order as JSON.
        assertTrue(answer, answer.startsWith("onBuy 0 {"));
        JSONObject order = new JSONObject(answer.substring("onBuy 0 ".length()));
        assertEquals(lk, order.getString("lk"));
        assertEquals("T-2", order.getString("orderid"));
        assertEquals(host.app.getPackageName(), order.getString("packageName"));
        assertEquals(SdkHost.APP_ID, order.getString("pid"));
        assertEquals("gems_60", order.getString("productId"));
        // tradeno holds the store's order id, which starts with "GPA.".
        assertTrue(order.getString("tradeno").startsWith("GPA."));
        assertTrue(order.getString("purchaseToken").length() > 0);
        assertTrue(order.getLong("timestamp") > 0);
        assertEquals("", savedPayInfo());
        // consumed, so the store holds nothing to buy it again
        assertTrue(BillingService.purchases(host.app).getAll().isEmpty());
    }

    @Test
    public void serverRefusesTheOrder() {
        login();
        // the session has ended on the server
        MTCache.getInstance().mtUserInfo.setLk("a-session-the-server-never-gave");
        // The refused order answers -1 with the server's message and still clears the saved pay
        // info.
        assertEquals("onBuy -1 not logged in", pay(info("gems_60", "T-3")));
        assertEquals("", savedPayInfo());
    }

    @Test
    public void anOrderReplyWithNoBodyFailsThePayAsANetError() throws Exception {
        login();
        host.noContent();
        // An empty order reply fails the pay with the localized net_error text.
        assertEquals("onBuy -1 " + ResUtil.getStringToString("net_error"), pay(info("gems_60", "T-7")));
    }

    @Test
    public void payChecks() {
        // before login: refused, nothing starts
        sdk.pay(host.activity(), info("gems_60", "T-4"));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        login();
        sdk.pay(host.activity(), info("gems_60", "T-4"));
        Intent screen = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(screen);
        // while that pay runs: refused
        sdk.pay(host.activity(), info("gems_300", "T-5"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // The refused second pay did not overwrite the first pay's saved info, which still holds
        // T-4.
        assertTrue(savedPayInfo().contains("T-4"));
        assertEquals("onBuy -2 null", runPayScreen(screen));
        host.settle();
        assertEquals(3, host.calls.size());
    }

    @Test
    public void orderRecovery() throws Exception {
        login();
        final List<Object> recovered = new CopyOnWriteArrayList<>();
        GooglePayUtil.QueryCallBack callBack = new GooglePayUtil.QueryCallBack() {
            @Override
            public void success(OrderInfo orderInfo) {
                // success with null means the store holds no unfinished purchase; the list tags
                // that case with a string so each answer can be checked in order.
                recovered.add(orderInfo == null ? "no unfinished order" : orderInfo);
            }

            @Override
            public void fail() {
                recovered.add("fail");
            }
        };
        sdk.queryInventory(callBack);
        // Read without waiting, so this first query has already answered by the time it returns.
        assertEquals("no unfinished order", recovered.get(0));

        // The store took the payment, but the game stopped before the SDK finished the pay.
        sdk.pay(host.activity(), info("gems_300", "T-6"));
        setPaid(true);
        Activity buy = host.buy(host.started(NoInterfacePassportActivity.class).get(), true);
        // The purchase JSON is taken from the buy screen's result before the restart, to compare
        // it with what recovery returns.
        String purchase = shadowOf(buy).getResultIntent().getStringExtra("INAPP_PURCHASE_DATA");
        host.restart();
        host.init();
        sdk = MTSDK.getInstance();
        String lk = login();
        sdk.queryInventory(callBack);
        // Here the recovery answer comes later, so the test waits for the second entry.
        host.until("the recovered order", () -> recovered.size() == 2);
        OrderInfo order = (OrderInfo) recovered.get(1);
        assertEquals("T-6", order.orderid);
        assertEquals("gems_300", order.productId);
        assertEquals(lk, order.lk);
        // The recovered order carries the original trade number and product, the new session's lk,
        // and the store's token and order id from the purchase JSON.
        assertEquals(new JSONObject(purchase).getString("purchaseToken"), order.purchaseToken);
        assertEquals(new JSONObject(purchase).getString("orderId"), order.tradeno);
    }
}
