/*
 * Drives the game page's bridge calls for SDK start-up, login, guest login, binding and token
 * refresh under Robolectric, against the local servers App starts before each test. Most tests run
 * initSdk first, then send a bridge call by name with JSON arguments, open whatever SDK activity
 * it started, click its views and read the JSON answers back through App. Facebook sign-in never
 * runs its own activity: facebookSignsIn hands a success result straight to the callback
 * FaceBookUtils holds. Answers are checked for their success, loginType, accountName, token,
 * deviceId and numeric code fields, the codes coming from the app or from SdkServer.
 */
package com.drarorex.popx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarorex.sdk.login.JAgreementActivity;
import com.drarorex.sdk.login.JBindingActivity;
import com.drarorex.sdk.login.JLoginActivity;
import com.drarorex.sdk.login.utils.FaceBookUtils;
import com.drarorex.sdk.utils.CommUtil;
import com.drarorex.sdk.utils.DrarorexTouchableSpan;
import com.drarorex.sdk.utils.SpUtils;
import com.drarorex.skyfield.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.Status;
import com.uns.util.MD5;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.SdkServer;

/** initSdk, the login screen, guest login and its calls, binding; and the error codes they report. */
@RunWith(RobolectricTestRunner.class)
public class LoginBridgeTest {
    /**
     * The main activity launched before each test; stored account names and started intents are
     * read through it.
     */
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // The servers must be up before the launch, because the page load and every later SDK
        // request need them to answer.
        App.startServers();
        activity = App.launch().get();
    }

    @Test
    public void initSdkInitsTheSdkLogsInTheGuestAndReportsTheOnlineLocation() throws Exception {
        // initSdk also logs in a guest, so its reply holds the guest's loginType, accountName,
        // token and deviceId that later asserts compare against.
        JSONObject guest = App.initSdk();
        assertEquals("success", guest.getString("success"));
        assertEquals("GUESTUSER", guest.getString("loginType"));
        assertTrue(JSBridge.isInitSDKSuccess);
        // The online location is reported in the background, so the test polls the recorded server
        // requests for one with AreaValue "game hall" instead of checking right away.
        App.waitFor(() -> App.sdkServer.requests.stream().anyMatch(r -> "game hall".equals(r.optString("AreaValue"))));
        assertTrue(AdManager.isInitAdSDKOK);
        assertEquals(activity, YouMeVoiceMgr.mainActivity);
    }

    @Test
    public void aFailedInitShowsARetryDialog() throws Exception {
        Object gameId = App.metaData().get("GAME_ID");
        // Removing GAME_ID from the manifest metadata makes initSdk fail; the saved value is put
        // back before the retry.
        App.metaData().remove("GAME_ID");
        assertEquals("failed", App.ask("initSdk", "{}").getString("success"));
        AlertDialog retry = App.latestDialog();
        assertEquals("retry?", shadowOf(retry).getMessage());

        App.metaData().putInt("GAME_ID", (Integer) gameId);
        // With GAME_ID restored, pressing the retry button runs init again, and its success
        // arrives as a further answer to the same initSdk call.
        App.click(retry, AlertDialog.BUTTON_POSITIVE);
        assertEquals("success", App.answer("initSdk").getString("success"));
    }

    @Test
    public void theLoginScreenLogsInAsGuestOnceTheAgreementIsAccepted() throws Exception {
        JSONObject silent = App.initSdk();
        App.call("doLogin", "{}");
        JLoginActivity login = (JLoginActivity) App.open();
        CheckBox agree = login.findViewById(R.id.drarorex_check);
        // The agreement box starts checked; only unchecking it blocks the guest button.
        assertTrue(agree.isChecked());

        agree.setChecked(false);
        login.findViewById(R.id.drarorex_youke_bt).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please agree"));
        // Settling first lets pending work finish, so an empty answer list means no doLogin reply
        // was sent, not one still on its way.
        App.settle();
        assertTrue(App.answers("doLogin").isEmpty());

        agree.setChecked(true);
        login.findViewById(R.id.drarorex_youke_bt).performClick();
        JSONObject answer = App.answer("doLogin");
        assertEquals("success", answer.getString("success"));
        // The guest button reuses the device's guest account but issues a fresh token, so
        // accountName matches initSdk's login while token differs.
        assertEquals(silent.getString("accountName"), answer.getString("accountName"));
        assertNotEquals(silent.getString("token"), answer.getString("token"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theAgreementLinksOpenTheAgreementPages() throws Exception {
        App.initSdk();
        App.call("doSwitchAccount", "{}");
        Activity login = App.open();
        Spanned text = (Spanned) ((TextView) login.findViewById(R.id.tv_agree)).getText();
        DrarorexTouchableSpan[] links = text.getSpans(0, text.length(), DrarorexTouchableSpan.class);
        // The agreement text holds exactly two touchable spans; the second opens
        // JAgreementActivity on the privacy page served by the local server.
        assertEquals(2, links.length);
        links[1].onClick(login.findViewById(R.id.tv_agree));
        JAgreementActivity page = (JAgreementActivity) App.open();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.drarorex_agreement_title)).getText().toString());
        assertEquals("http://localhost:18931/agreement/privacy.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.drarorex_agreement_webview)).getLastLoadedUrl());
        page.findViewById(R.id.drarorex_agreement_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookAndGoogleLogInThroughTheirSignInAndTheServer() throws Exception {
        App.initSdk();
        App.call("doSwitchAccount", "{}");
        Activity login = App.open();

        login.findViewById(R.id.drarorex_facebook_bt).performClick();
        // The Facebook button starts an activity for result with request code 64206; its outcome
        // is then supplied by facebookSignsIn.
        assertEquals(64206, shadowOf(login).getNextStartedActivityForResult().requestCode);
        facebookSignsIn("fb-1");
        JSONObject facebook = App.answer("doSwitchAccount");
        assertEquals("FACEBOOK", facebook.getString("loginType"));

        login.findViewById(R.id.drarorex_google_bt).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Google's result is delivered by hand: a cancel carrying status 12501 is answered with
        // error "cancel", while a cancel with no data is answered with code 8.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("cancel", App.answer("doSwitchAccount").getString("error"));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(8, App.answer("doSwitchAccount").getInt("code"));
    }

    @Test
    public void theGuestCallsAnswerThePage() throws Exception {
        JSONObject guest = App.initSdk();
        // A second guest login with a channel id returns the same account initSdk's guest login
        // made.
        JSONObject again = App.ask("doGuestLogin", "{\"quick_channel_id\": 1}");
        assertEquals(guest.getString("accountName"), again.getString("accountName"));
        // The device id is the same on every call and equals the one initSdk reported; the online
        // report sent with it as DeviceCode is awaited by polling the server requests.
        String deviceId = App.ask("getDeviceID", "{}").getString("deviceId");
        assertEquals(deviceId, App.ask("getDeviceID", "{}").getString("deviceId"));
        assertEquals(guest.getString("deviceId"), deviceId);
        App.waitFor(() -> App.sdkServer.requests.stream().anyMatch(r -> r.has("AreaValue") && deviceId.equals(r.optString("DeviceCode"))));
        assertEquals("2.0.3.5_1.0.0", App.ask("doGetSdkVersion", "{}").getString("sdkVersion"));
        // isTourist is "1" while a guest is logged in; after a bind it reads "0".
        assertEquals("1", App.ask("doGetIsTourist", "{}").getString("isTourist"));

        String token = again.getString("token");
        // A refresh hands out a new token and retires the old one, so refreshing with the old
        // token again is refused with the server's BAD_TOKEN code.
        JSONObject refreshed = App.ask("refreshToken", "{\"token\": \"" + token + "\"}");
        assertNotEquals(token, refreshed.getString("token"));
        assertEquals(SdkServer.BAD_TOKEN, App.ask("refreshToken", "{\"token\": \"" + token + "\"}").getInt("code"));
    }

    @Test
    public void aGuestBindsFacebookAndKeepsItsAccount() throws Exception {
        JSONObject guest = App.initSdk();
        // The guest's token and account name fill the bind arguments, with empty idName and
        // idNumber; the same string is sent again later, once the account is no longer a guest.
        String bind = "{\"token\": \"" + guest.getString("token") + "\", \"accountId\": " + guest.getString("accountName") + ", \"idName\": \"\", \"idNumber\": \"\"}";
        App.call("doBindRealNameWithAccountId", bind);
        JBindingActivity binding = (JBindingActivity) App.open();
        binding.findViewById(R.id.drarorex_facebook_bt).performClick();
        facebookSignsIn("fb-2");
        JSONObject bound = App.answer("doBindRealNameWithAccountId");
        assertEquals("success", bound.getString("success"));
        // A successful bind closes the binding screen.
        assertTrue(binding.isFinishing());
        assertEquals("0", App.ask("doGetIsTourist", "{}").getString("isTourist"));

        // The bound Facebook id now logs into the guest's account; a non-guest gets no bind screen.
        App.call("doLogin", "{}");
        App.open();
        // Signing in with the Facebook id bound above now returns the guest's own account name.
        facebookSignsIn("fb-2");
        assertEquals(guest.getString("accountName"), App.answer("doLogin").getString("accountName"));
        // Drains every activity started so far, so the assertNull below sees only what the second
        // bind call starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        App.call("doBindRealNameWithAccountId", bind);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLoginPathsReportTheirErrorCodes() throws Exception {
        // 100: the SDK is not initialised.
        assertEquals(100, App.ask("doGuestLogin", "{\"quick_channel_id\": 1}").getInt("code"));
        // All three calls come before initSdk, so each fails with the same code.
        assertEquals(100, App.ask("doLogin", "{}").getInt("code"));
        assertEquals(100, App.ask("refreshToken", "{\"token\": \"t\"}").getInt("code"));

        // The server's state passes through: a sign made with another secret is refused.
        String secret = App.metaData().getString("SECRETKEY");
        App.metaData().putString("SECRETKEY", "another secret");
        assertEquals(SdkServer.BAD_SIGN, App.initSdk().getInt("code"));

        // 101: a reply that is not the server's JSON.
        App.metaData().putString("SECRETKEY", secret);
        // SDK_HTTP_URL now points under the game file root, so the guest login request to
        // sdk/v2/guest.login reads the HTML file written there.
        App.metaData().putString("SDK_HTTP_URL", "https://res-overseas.example/bad");
        App.writeGameFile("bad/sdk/v2/guest.login", "<html>oops</html>");
        assertEquals(101, App.initSdk().getInt("code"));
    }

    @Test
    public void theGuestNameIsThePrefixAndPartOfTheDeviceMd5AndIsReusedOnceStored() throws Exception {
        App.initSdk();
        // The expected name is rebuilt by hand: the udid with dots and colons removed, plus
        // "10001", is MD5-hashed, and characters 8 to 23 of that string, 16 in all, follow the
        // "GTourist" prefix.
        String udid = CommUtil.GetDeletePointAndColon(CommUtil.getfetchUdid(activity));
        String name = "GTourist" + MD5.MD52String(udid + "10001").substring(8, 24);
        assertEquals(name, SpUtils.getString(activity, "quick_accountname_key", null));

        // Once a name is stored under quick_accountname_key it replaces the derived one: both
        // later guest logins return it, and it differs from the name in the first listed
        // doGuestLogin answer.
        SpUtils.putString(activity, "quick_accountname_key", "GTouristStored");
        JSONObject stored = App.ask("doGuestLogin", "{\"quick_channel_id\": 1}");
        JSONObject again = App.ask("doGuestLogin", "{\"quick_channel_id\": 1}");
        assertEquals(stored.getString("accountName"), again.getString("accountName"));
        assertFalse(stored.getString("accountName").equals(App.answers("doGuestLogin").get(0).getString("accountName")));
    }

    @Test
    public void bindingAGuestTheServerDoesNotKnowReportsItsState() throws Exception {
        App.initSdk();
        // The stored guest name is one the server has never seen, so binding it after Facebook
        // sign-in is answered with the server's NO_GUEST code.
        SpUtils.putString(activity, "quick_accountname_key", "GTouristUnknown");
        App.call("doBindRealNameWithAccountId", "{\"token\": \"t\", \"accountId\": 1, \"idName\": \"\", \"idNumber\": \"\"}");
        App.open().findViewById(R.id.drarorex_facebook_bt).performClick();
        facebookSignsIn("fb-3");
        assertEquals(SdkServer.NO_GUEST, App.answer("doBindRealNameWithAccountId").getInt("code"));
    }

    /** Facebook's login answers success for that user, as its own activity would. */
    @SuppressWarnings("unchecked")
    private static void facebookSignsIn(String userId) throws Exception {
        // The token has empty permission lists and the FACEBOOK_APPLICATION_WEB source; the
        // callback is read from FaceBookUtils' myLoginResult field through App.field and given a
        // result whose granted and declined sets are empty.
        AccessToken token = new AccessToken("token-" + userId, "YOUR_FACEBOOK_APP_ID", userId, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        ((FacebookCallback<LoginResult>) App.field(FaceBookUtils.getInstance(), "myLoginResult"))
                .onSuccess(new LoginResult(token, Collections.emptySet(), Collections.emptySet()));
    }
}
