/*
 * Drives the SDK's Google Play payment through the page's calls and checks each branch by three
 * things: the answer sent back to the page, the Play tokens consumed, and the NOT_CONSUME_PURCHASE
 * map kept in shared preferences. launch() starts the servers and the app. A test may call
 * PlayBilling.install() before App.initSdk() to sell through the fake store; without it the
 * library's own client runs, which answers BILLING_UNAVAILABLE. Each test then calls the page's
 * method with App.call and waits for GooglePayActivity before reading the answer.
 */
package com.drarorex.popx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.drarorex.sdk.bean.JPayInfo;
import com.drarorex.sdk.manager.PayClient;
import com.drarorex.sdk.pay.ui.GooglePayActivity;
import com.drarorex.sdk.utils.SpUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.SdkServer;

/** Google Play payment, and the branches of the purchase flow. */
@RunWith(RobolectricTestRunner.class)
public class PayBridgeTest {
    private static final String RECHARGE = "{\"accountName\": \"10001\", \"gameGuid\": \"7\", \"amount\": \"0.99\", \"productID\": \"gem_1\","
            + " \"isOrderType\": \"1\", \"drarorex_order_id\": \"\", \"productName\": \"Gems\", \"producrDesc\": \"60 gems\", \"passingParam\": \"p\"}";
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        App.startServers();
        activity = App.launch().get();
    }

    /**
     * PlayBilling's installed flag is static and outlives the test, so without this the next
     * test's client would still be built as the fake.
     */
    @After
    public void realBilling() {
        PlayBilling.uninstall();
    }

    @Test
    public void withoutThePlayStoreEveryPaymentCallFailsWithBillingUnavailable() throws Exception {
        App.initSdk();
        App.call("doRecharge", RECHARGE);
        GooglePayActivity pay = (GooglePayActivity) App.waitForScreen();
        // The order travels to the payment screen as a JPayInfo extra. RECHARGE leaves
        // drarorex_order_id empty, yet the order number starts with JO, so one was made for the
        // call.
        assertTrue(((JPayInfo) pay.getIntent().getSerializableExtra("JPAYINFO")).getOrderNO().startsWith("JO"));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, App.answer("doRecharge").getInt("code"));
        assertTrue(pay.isFinishing());

        App.call("doJServerOrderPay", serverOrder("JO-game-server"));
        App.waitForScreen();
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, App.answer("doJServerOrderPay").getInt("code"));

        JSONObject query = App.ask("doQuerySkuDetailAsyn", "{\"product1_id\": \"a\", \"product2_id\": \"b\", \"product3_id\": \"c\", \"product4_id\": \"d\"}");
        assertEquals("failed", query.getString("success"));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, query.getInt("code"));
    }

    @Test
    public void aVerifiedPurchaseIsConsumedAndReportedItsOrderCannotBeUsedAgainAndProductsAreListed() throws Exception {
        PlayBilling.install("GPA.1");
        App.initSdk();
        App.call("doRecharge", RECHARGE);
        String order = ((JPayInfo) App.waitForScreen().getIntent().getSerializableExtra("JPAYINFO")).getOrderNO();
        assertEquals("success", App.answer("doRecharge").getString("success"));
        // Only GPA.1's token was consumed, and its entry is gone from the not-consumed map because
        // the server accepted the purchase.
        assertEquals(Arrays.asList("token-GPA.1"), PlayBilling.consumed);
        assertFalse(notConsumed().has("GPA.1"));

        // Paying again for the same order makes the server answer ORDER_HANDLED, and nothing is
        // put back in the not-consumed map.
        App.call("doJServerOrderPay", serverOrder(order));
        App.waitForScreen();
        assertEquals(SdkServer.ORDER_HANDLED, App.answer("doJServerOrderPay").getInt("code"));
        assertFalse(notConsumed().has("GPA.1"));

        JSONObject query = App.ask("doQuerySkuDetailAsyn", "{\"product1_id\": \"gem_1\", \"product2_id\": \"b\", \"product3_id\": \"c\", \"product4_id\": \"d\"}");
        // The fake's product query always answers gem_1, so this checks that the details reach the
        // page.
        assertTrue(query.getString("productDetails").contains("gem_1"));
    }

    @Test
    public void aPurchaseTheServerRefusesStaysUnconsumed() throws Exception {
        PlayBilling.install("GPA.2");
        App.initSdk();
        App.call("doJServerOrderPay", serverOrder("JO-unknown"));
        App.waitForScreen();
        assertEquals(SdkServer.NO_ORDER, App.answer("doJServerOrderPay").getInt("code"));
        // The refused purchase is kept under its Play order id with the game order it was for, and
        // its token is not consumed.
        assertEquals("JO-unknown", notConsumed().getJSONObject("GPA.2").getString("jumpOrderId"));
        assertTrue(PlayBilling.consumed.isEmpty());
    }

    @Test
    public void aCancelledPurchaseIsReportedAndPurchasesLeftUnconsumedAreCheckedAgainAtPayInit() throws Exception {
        PlayBilling.install("GPA.3");
        PlayBilling.purchaseCode = BillingClient.BillingResponseCode.USER_CANCELED;
        App.initSdk();
        App.call("doRecharge", RECHARGE);
        String order = ((JPayInfo) App.waitForScreen().getIntent().getSerializableExtra("JPAYINFO")).getOrderNO();
        JSONObject cancelled = App.answer("doRecharge");
        assertEquals("cancel", cancelled.getString("error"));

        // The purchase went through after all, but the app stopped before the server check; it starts again.
        App.forget(PayClient.class, "mInstance");
        // GPA.3 is saved against the cancelled order, while GPA.4 is owned but has no saved entry.
        SpUtils.putString(activity, "NOT_CONSUME_PURCHASE", new JSONObject().put("GPA.3", new JSONObject().put("jumpOrderId", order)).toString());
        PlayBilling.owned.add(PlayBilling.purchase);
        PlayBilling.owned.add(PlayBilling.purchase("GPA.4"));
        PayClient.getInstance().initSDK(activity.getApplicationContext());
        // The owned purchases are checked asynchronously after initSDK, so the test waits until
        // both tokens are consumed, GPA.4 included.
        App.waitFor(() -> PlayBilling.consumed.size() == 2);
        assertTrue(PlayBilling.consumed.containsAll(Arrays.asList("token-GPA.3", "token-GPA.4")));
        assertFalse(notConsumed().has("GPA.3"));
    }

    private JSONObject notConsumed() throws Exception {
        return new JSONObject(SpUtils.getString(activity, "NOT_CONSUME_PURCHASE", "{}"));
    }

    /**
     * Builds the doJServerOrderPay arguments for the given order id, with the same product and
     * amount as RECHARGE.
     */
    private static String serverOrder(String order) {
        return "{\"gameGuid\": \"7\", \"amount\": \"0.99\", \"productID\": \"gem_1\", \"drarorex_order_id\": \"" + order + "\"}";
    }
}
