/*
 * Robolectric tests that drive the bridge methods the web page calls, then check what reaches the
 * outside. That includes requests collected by the SDK test server, started intents, permission
 * requests, shadowed system services and answers sent back to the page. Before each test the
 * servers restart, MainActivity launches, and initSdk runs with its guest login answered. App.call
 * fires a method, App.ask fires and waits for the reply, and App.answer takes the next answer
 * after the read cursor. The tests depend on that ordering.
 */
package com.drarorex.popx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import host.GameServer;
import stubs.analytics.Analytics;
import stubs.push.PushService;

/** Reports, browser and exit, ads, speech, WeChat, player info, YouMe voice, device calls. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesBridgeTest {
    /**
     * The Robolectric application, used to grant permissions, read started activities and install
     * packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launched MainActivity. Its shadow reports permission requests and the browser intent.
     */
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Must run first, because it resets the singletons and the page log that launch and
        // initSdk then fill.
        App.startServers();
        activity = App.launch().get();
        // Also consumes the guest login answer, moving the cursor past it so it is not mistaken
        // for an answer a test asks for.
        App.initSdk();
    }

    @Test
    public void theFourEventKindsAndTheOnlineLocationAreReported() {
        // reportLog takes an event name and its data. onLoginEvents sends the single value 555 as
        // guid.
        App.call("reportLog", "{\"reportEventName\": \"onLoginEvents\", \"reportEventData\": \"555\"}");
        // Fields are separated by <:>. For onCustomEvents the fourth field, 9, is read back as
        // role_lv, and the report arrives named custom_event.
        App.call("reportLog", "{\"reportEventName\": \"onCustomEvents\", \"reportEventData\": \"u1<:>555<:>r1<:>9\"}");
        App.call("reportLog", "{\"reportEventName\": \"setAccountProperty_event\", \"reportEventData\": \"vip<:>1<:>3\"}");
        App.call("reportLog", "{\"reportEventName\": \"changeAccountProperty_event\", \"reportEventData\": \"gold<:>1<:>50\"}");
        // The guid becomes AreaType and user_location becomes AreaValue in the online report.
        App.call("doSetUserGameOnlinelocationData", "{\"guid\": \"555\", \"user_location\": \"arena\"}");
        // The calls return before their posts arrive, so all five requests are awaited before any
        // are read.
        App.waitFor(() -> report("onLoginEvents") != null && report("custom_event") != null
                && report("setAccountProperty_event") != null && report("changeAccountProperty_event") != null
                && App.sdkServer.requests.stream().anyMatch(r -> "arena".equals(r.optString("AreaValue")) && r.optInt("AreaType") == 555));
        assertEquals("555", report("onLoginEvents").optJSONObject("Params").optString("guid"));
        assertEquals("9", report("custom_event").optJSONObject("Params").optString("role_lv"));
        assertEquals("vip", report("setAccountProperty_event").optJSONObject("Params").optString("param_name"));
        // For the property events, the first field (vip) comes back as param_name and the second
        // field (1) as add_sub.
        assertEquals(1, report("changeAccountProperty_event").optJSONObject("Params").optInt("add_sub"));
    }

    @Test
    public void theBrowserOpensTheUrlAndExitGameEndsTheApp() {
        App.call("openUrlWithBrowser", "{\"url\": \"https://example.org/news\"}");
        // The browser intent is read from the activity's shadow, so no browser is started.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());

        // Turns System.exit into an exception so the test process survives. checkPermission is
        // left empty so nothing else is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            App.call("exitGame", "{}");
            fail("exitGame returned");
        } catch (RuntimeException e) {
            // The exit exception comes back wrapped twice by the bridge's call path, so the
            // message is two causes down. It shows exit status 0.
            assertEquals("exit 0", e.getCause().getCause().getMessage());
        } finally {
            // Cleared in finally, so the override never outlives this test.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aLoadedRewardVideoPlaysOnceReportingEachStep() throws Exception {
        // Loading answers once with onRewardedVideoAdLoaded before any show call.
        assertEquals("onRewardedVideoAdLoaded", App.ask("doLoadRewardVideoAd", "{}").getString("msg"));
        // The page's calls come on the bridge's own thread; a quick second tap finds the ad shown.
        Thread page = new Thread(() -> {
            App.call("doShowRewardVideoAd", "{}");
            App.call("doShowRewardVideoAd", "{}");
        });
        // join waits only for the two calls to return. The ad's answers are then read from the
        // page log in order.
        page.start();
        page.join();
        List<String> steps = new ArrayList<>();
        // Four answers follow the show, all under doLoadRewardVideoAd, each read as msg plus ext.
        // Only onReward carries an ext, reward|1.
        for (int i = 0; i < 4; i++) {
            JSONObject step = App.answer("doLoadRewardVideoAd");
            steps.add(step.getString("msg") + " " + step.getString("ext"));
        }
        assertEquals(Arrays.asList("onRewardedVideoAdPlayStart ", "onRewardedVideoAdImpression ", "onReward reward|1",
                "onRewardedVideoAdClosed "), steps);
        // A show after the ad has closed must not play it again. One load answer plus four steps
        // makes five, and settle gives any late answer time to appear.
        App.call("doShowRewardVideoAd", "{}");
        App.settle();
        assertEquals(5, App.answers("doLoadRewardVideoAd").size());
    }

    @Test
    public void oneSentenceIsRecognisedOnceTheMicrophoneIsAllowed() throws Exception {
        App.call("doStartRecordVoiceOneSentence", "{}");
        // Without RECORD_AUDIO, the first call only requests it, under the recogniser's request
        // code.
        assertEquals(QCloudVoiceRecognizerMgr.REQUEST_CODE_VOICE_RECOG, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the permission is granted, the same call starts a speech recogniser, and its shadow
        // then feeds results in.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App.call("doStartRecordVoiceOneSentence", "{}");
        App.settle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        // The result contains quotes and a backslash, which must reach the page unchanged.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("open the \"gate\" \\ now")));
        recognizer.triggerOnResults(results);
        assertEquals("open the \"gate\" \\ now", App.answer("doStartRecordVoiceOneSentence").getString("text"));

        App.call("doStopRecordVoiceOneSentence", "{}");
        // After stop, an error from the recogniser still reaches the page under the start method's
        // name, as its code.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(SpeechRecognizer.ERROR_NO_MATCH, App.answer("doStartRecordVoiceOneSentence").getInt("code"));
    }

    @Test
    public void weChatCallsStartWeChatWithTheirRequestOnlyWhenItIsInstalled() throws Exception {
        // Makes the shadow resolve intents against installed activities. With WeChat not yet
        // installed, the first share starts nothing.
        shadowOf(app).checkActivities(true);
        App.call("doWXShare", "{\"shareAct\": \"shareText\", \"WXScene\": \"0\", \"text\": \"come play\"}");
        App.settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers the com.tencent.mm package with an SDK version meta-data of Integer.MAX_VALUE
        // and an exported entry activity, for the share calls to resolve.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Integer.MAX_VALUE);
        ActivityInfo entry = new ActivityInfo();
        entry.name = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
        entry.packageName = "com.tencent.mm";
        entry.exported = true;
        weChat.activities = new ActivityInfo[]{entry};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // A launcher entry lets calls that open the app itself resolve.
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        // A 300x200 PNG is placed in the game root copy, and the image share must then produce
        // non-empty image and thumbnail bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(App.gameRoot.resolve("share.png"), png.toByteArray());
        String thumb = "\"shareThumbImgUrl\": \"https://res-overseas.example/share.png\"";

        // Each share type fills its own extras: the text, the image bytes, the page URL, or the
        // video URL.
        assertEquals("come play", weChatRequest("doWXShare", "{\"shareAct\": \"shareText\", \"WXScene\": \"0\", \"text\": \"come play\"}")
                .getString("_wxtextobject_text"));
        Bundle picture = weChatRequest("doWXShare", "{\"shareAct\": \"shareImg\", \"WXScene\": \"0\", \"shareImgUrl\": \"https://res-overseas.example/share.png\", " + thumb + "}");
        assertTrue(picture.getByteArray("_wximageobject_imageData").length > 0);
        assertTrue(picture.getByteArray("_wxobject_thumbdata").length > 0);
        Bundle link = weChatRequest("doWXShare", "{\"shareAct\": \"shareLinkURL\", \"WXScene\": \"1\", \"linkURL\": \"https://game.example/invite\","
                + " \"linkTagName\": \"tag\", \"linkTitle\": \"Invite\", \"linkDescription\": \"Join\", " + thumb + "}");
        assertEquals("https://game.example/invite", link.getString("_wxwebpageobject_webpageUrl"));
        // WXScene 1 in the page's JSON arrives as scene 1 in the request.
        assertEquals(1, link.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("https://game.example/clip.mp4", weChatRequest("doWXShare", "{\"shareAct\": \"shareVideoURL\", \"WXScene\": \"0\", \"videoURL\": \"https://game.example/clip.mp4\","
                + " \"videoLowBandUrl\": \"\", \"videoTitle\": \"Clip\", \"videoDescription\": \"Watch\", " + thumb + "}").getString("_wxvideoobject_videoUrl"));
        // A subscription opens WeChat itself.
        weChatRequest("doWXSubscription", "{\"sceneValue\": \"3\", \"templateId\": \"tmpl-1\"}");

        // The customer service chat goes to WeChat's content provider.
        List<String> asked = new ArrayList<>();
        // The registered provider records each query's URI and arguments, which the assertions
        // then inspect.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                asked.add(uri + " " + Arrays.toString(args));
                // Returning a null cursor is enough, because only the query's URI and arguments
                // are checked.
                return null;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        App.call("doWXOpenCustomerService", "{\"corpId\": \"corp-1\", \"customerServiceUrl\": \"https://work.example/kf\"}");
        // The first query must target openCustomerServiceChat and carry the corp id.
        assertTrue(asked.get(0).startsWith("content://com.tencent.mm.sdk.comm.provider/openCustomerServiceChat"));
        assertTrue(asked.get(0).contains("corp-1"));
    }

    @Test
    public void thePlayerInfoBindsThePushAliasAndTheAnalyticsAccount() {
        // One call binds the push alias to AccountID and sets the analytics account to userID. The
        // static fields are checked straight after, with no wait.
        App.call("doGetPlayerInfo", "{\"cusLoginType\": \"GUESTUSER\", \"AccountID\": \"10001\", \"userID\": \"u-77\"}");
        assertEquals("10001", PushService.alias);
        assertEquals("u-77", Analytics.accountId);
    }

    @Test
    public void youMeRoomsAndAudioSwitchesAnswerWhatWasSet() throws Exception {
        App.call("doJoinYouMeAnchorMode", "{\"userID\": \"u1\", \"roomID\": \"r1\"}");
        // Joining as anchor requests the voice permission under YouMeVoiceMgr's request code.
        assertEquals(YouMeVoiceMgr.REQUEST_CODE_YOUME, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Asking with notifyMemChange 1 makes later joins and leaves send fresh lists, which the
        // next two answer reads pick up.
        JSONObject users = App.ask("doGetYouMeChannelUserList", "{\"roomID\": \"r1\", \"maxCount\": \"-1\", \"notifyMemChange\": \"1\"}");
        assertEquals("[\"u1\"]", users.get("userList").toString());
        App.call("doJoinYouMeListenAnchorMode", "{\"userID\": \"u2\", \"roomID\": \"r1\"}");
        assertEquals("[\"u1\",\"u2\"]", App.answer("doGetYouMeChannelUserList").get("userList").toString());
        App.call("doLeaveYouMeChannelAll", "{}");
        // After doLeaveYouMeChannelAll the list is back to u1 alone.
        assertEquals("[\"u1\"]", App.answer("doGetYouMeChannelUserList").get("userList").toString());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        App.call("doSetYouMeMicrophoneOn", "{\"isOn\": \"0\"}");
        assertEquals("0", App.ask("doGetIsYouMeMicrophoneOn", "{}").getString("isYouMeMicrophoneOn"));
        // Turning the microphone off shows up in the shadow AudioManager as a muted microphone.
        assertTrue(audio.isMicrophoneMute());
        App.call("doSetYouMeSpeakerOn", "{\"isOn\": \"1\"}");
        assertEquals("1", App.ask("doGetIsYouMeSpeakerOn", "{}").getString("isYouMeSpeakerOn"));
        App.call("doSetYouMeVolume", "{\"volume\": \"40\"}");
        assertEquals("40", App.ask("doGetYouMeVolume", "{}").getString("volume"));
        App.call("doSetYouMeHeadsetMonitorMicOn", "{\"isOn\": \"1\"}");
        App.call("doSetYouMeOtherMicMute", "{\"userID\": \"u1\", \"mute\": \"1\"}");
        App.call("doSetYouMeOtherSpeakerMute", "{\"userID\": \"u1\", \"mute\": \"1\"}");
        App.call("doSetYouMeListenOtherVoice", "{\"userID\": \"u1\", \"isOn\": \"0\"}");
        App.call("doJoinYouMeNormalRoomMode", "{\"userID\": \"u3\", \"roomID\": \"r2\"}");
        App.settle();
        // The setters above send nothing to read. The count checks that neither they nor joining
        // room r2 sent another user list beyond the three already read.
        assertEquals(3, App.answers("doGetYouMeChannelUserList").size());
    }

    @Test
    public void theDeviceCallsAnswerOrAskForTheirPermission() throws Exception {
        // The IDFA answer is an empty string here.
        assertEquals("", App.ask("doGetIDFA", "{}").getString("idfa"));

        // Only non-empty fields reach the callback URL. The android id goes out as given under
        // md5_android_id, and ua is URL-encoded.
        App.call("doTaptapDeepCallback", "{\"trackID\": \"t1\", \"projectID\": \"12\", \"eventType\": \"3\", \"eventTimestamp\": \"1700000000\", \"amount\": \"600\","
                + " \"androidID\": \"a1\", \"oaid\": \"\", \"ipv4\": \"\", \"ipv6\": \"\", \"ua\": \"Mozilla/5.0 (Linux)\", \"deviceModel\": \"\", \"deviceBrand\": \"\", \"osVersion\": \"\", \"replenish\": \"\"}");
        App.waitFor(() -> !GameServer.taptapCallbacks.isEmpty());
        // The latest callback is compared, so earlier entries in the shared list do not matter.
        assertEquals("dcc.iem.taptap.cn?tap_project_id=12&tap_track_id=t1&event_type=3&event_timestamp=1700000000&amount=600&md5_android_id=a1&ua=Mozilla%2F5.0+%28Linux%29",
                GameServer.taptapCallbacks.get(GameServer.taptapCallbacks.size() - 1));

        App.call("doStoragePermission", "{}");
        // Without the permissions, each call only requests them, under JSBridge's request codes.
        assertEquals(JSBridge.REQUEST_CODE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        App.call("doReadPhoneStatePermission", "{}");
        assertEquals(JSBridge.REQUEST_CODE_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // After the grant, both calls answer success at once.
        assertEquals("success", App.ask("doStoragePermission", "{}").getString("success"));
        assertEquals("success", App.ask("doReadPhoneStatePermission", "{}").getString("success"));
    }

    /** The request that the call sends to WeChat's activity. */
    private Bundle weChatRequest(String method, String json) {
        App.call(method, json);
        // Waits for the started activity, checks that it targets WeChat's package, and returns its
        // extras as the request.
        App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent weChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        return weChat.getExtras();
    }

    private static JSONObject report(String eventName) {
        // The last matching request wins, so a repeated event name yields its newest report.
        // Returns null when none has arrived yet.
        return App.sdkServer.requests.stream().filter(r -> eventName.equals(r.optString("EventName"))).reduce((a, b) -> b).orElse(null);
    }
}
