/*
 * Stands in for Google Play billing in the payment tests. It is a BillingClient whose methods
 * answer at once from static state that the tests set and read. The nested Builder is a
 * Robolectric shadow of BillingClient.Builder: it captures the purchases listener, and build()
 * returns this fake only while install() has set the flag, otherwise the library's own client.
 * launchBillingFlow adds the sold purchase to owned, consumeAsync moves its token to consumed, and
 * queryPurchasesAsync reports owned, so a test can follow a purchase from sale to consumption.
 */
package com.drarorex.popx;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The tests' own Play Store: a BillingClient that sells `purchase` and keeps what is owned and
 * consumed. Only a test's own call to install() puts it in place of the library's client; until
 * then the library's own client is built, which answers as on a device without the Play Store.
 */
public class PlayBilling extends BillingClient {
    /**
     * Read by Builder.build() each time a client is built; uninstall() does not affect a client
     * built earlier.
     */
    private static boolean installed;
    /**
     * The code launchBillingFlow hands to the listener. install() resets it to OK, so a test sets
     * another code, such as USER_CANCELED, only after install().
     */
    static int purchaseCode;
    static Purchase purchase;
    /**
     * Bought and not consumed. Tests may add to it directly to fake purchases left over from an
     * earlier run that queryPurchasesAsync will report.
     */
    static final List<Purchase> owned = new ArrayList<>();
    /**
     * Tokens in the order consumeAsync received them, duplicates kept.
     */
    static final List<String> consumed = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private PlayBilling(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** From now on the app's billing is this store, selling one product bought by `orderId`. */
    static void install(String orderId) throws Exception {
        // The lists are cleared here and not in uninstall(), so a test can still read consumed
        // after its flow.
        installed = true;
        purchaseCode = BillingResponseCode.OK;
        purchase = purchase(orderId);
        owned.clear();
        consumed.clear();
    }

    static void uninstall() {
        installed = false;
    }

    /**
     * Builds Play's purchase JSON with the token "token-" plus the order id: for example, GPA.1
     * gives token-GPA.1, the string the tests look for in consumed.
     */
    static Purchase purchase(String orderId) throws Exception {
        return new Purchase(new JSONObject().put("orderId", orderId).put("packageName", "com.drarorex.skyfield")
                .put("productId", "gem_1").put("purchaseTime", 1).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orderId).toString(), "signature");
    }

    /**
     * Each answer's debug message is "play " plus the code; for example, a cancel gives "play 1".
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play " + code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup reports OK on the caller's thread before startConnection returns.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        try {
            // ProductDetails has no public constructor, so the one taking its JSON is reached by
            // reflection. The answer is always the single product gem_1, whatever the params asked
            // for.
            Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
            details.setAccessible(true);
            String json = new JSONObject().put("productId", "gem_1").put("type", "inapp").put("title", "Gems").toString();
            detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(details.newInstance(json)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // With any code but OK nothing is bought: owned stays as it is and the listener gets null
        // purchases. The launch itself still returns OK, so a cancel reaches the app only through
        // the listener.
        boolean bought = purchaseCode == BillingResponseCode.OK;
        if (bought) owned.add(purchase);
        // Posting to the main looper makes the listener run only after launchBillingFlow has
        // returned.
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(purchaseCode),
                bought ? Collections.singletonList(purchase) : null));
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // The token is recorded even if no owned purchase has it. The removal matches by token, so
        // consuming token-GPA.3 drops only that purchase.
        consumed.add(params.getPurchaseToken());
        owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>());
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // A copy, so the caller can consume while it walks the list without changing what it
        // walks.
        purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override
    public void endConnection() {
    }

    @Override
    public boolean isReady() {
        // Ready and connected at all times, even after endConnection, whose body is empty.
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    /**
     * From here on each override, including the older skuType and SkuDetails queries, throws
     * UnsupportedOperationException, so a flow that calls one ends in that exception.
     */
    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        throw new UnsupportedOperationException();
    }

    /** Builds this store once install() was called, else the library's client. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class Builder {
        @RealObject
        private BillingClient.Builder real;
        private PurchasesUpdatedListener listener;

        @Implementation
        public BillingClient.Builder setListener(PurchasesUpdatedListener purchasesListener) {
            // The listener is kept for the fake and also passed to the real builder, so the
            // library's build() still gets it when the fake is not installed.
            listener = purchasesListener;
            return reflector(BuilderReflector.class, real).setListener(purchasesListener);
        }

        @Implementation
        public BillingClient build() {
            // The flag is read at build time, so install() must come before the SDK builds its
            // client.
            return installed ? new PlayBilling(listener) : reflector(BuilderReflector.class, real).build();
        }
    }

    @ForType(BillingClient.Builder.class)
    interface BuilderReflector {
        @Direct
        BillingClient.Builder setListener(PurchasesUpdatedListener listener);

        @Direct
        BillingClient build();
    }
}
