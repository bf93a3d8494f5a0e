/*
 * Recognises one spoken sentence for the web page through Android's SpeechRecognizer.
 * doCheckRecordPermission starts recording at once when RECORD_AUDIO is already held, and
 * otherwise asks for it. startRecord and stopRecord post their work to the UI thread, where the
 * single recognizer is created lazily and reused. The shared listener turns a final result or an
 * error into one doStartRecordVoiceOneSentence call to JSBridge, with success set to "success" or
 * "failed".
 */
package com.drarorex.popx;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Single shared instance created on first use. One sentence is recognised through Android's
 * SpeechRecognizer once RECORD_AUDIO is granted; the text, or the error, goes to the page as
 * doStartRecordVoiceOneSentence.
 */
public class QCloudVoiceRecognizerMgr {
    private static QCloudVoiceRecognizerMgr instance;
    /**
     * Set by initVoiceRecognizerSdk and used by every other method, so that call must come first.
     */
    public static MainActivity mainActivity;

    /**
     * Request code of the RECORD_AUDIO request; MainActivity starts the recording when it is granted.
     */
    public static int REQUEST_CODE_VOICE_RECOG = 1004;

    /**
     * Created on the first startRecord and kept for later sessions; it is only touched on the UI
     * thread.
     */
    private SpeechRecognizer recognizer;

    private QCloudVoiceRecognizerMgr(){

    }


    public static QCloudVoiceRecognizerMgr getInstance(){
        if (instance == null){
            instance = new QCloudVoiceRecognizerMgr();
        }
        return instance;
    }

    public void initVoiceRecognizerSdk(MainActivity act){
        mainActivity = act;
    }

    public void doCheckRecordPermission(){
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(mainActivity, perms)) {
            startRecord();
        } else {
            EasyPermissions.requestPermissions(mainActivity, "需要录音权限", REQUEST_CODE_VOICE_RECOG, perms);
        }
    }

    public void startRecord(){
        // SpeechRecognizer has to be created and driven from the main thread, hence the
        // runOnUiThread wrapper.
        mainActivity.runOnUiThread(() -> {
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(mainActivity);
                // The listener is attached only when the recognizer is created, so every later
                // session reports through the same callbacks.
                recognizer.setRecognitionListener(listener);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Only one candidate is requested, which matches onResults reading just the first
            // entry.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            recognizer.startListening(intent);
        });
    }

    public void stopRecord(){
        mainActivity.runOnUiThread(() -> {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        });
    }

    private final RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Map<String, Object> map = new HashMap<>();
            map.put("success", "success");
            // A missing or empty result list sends an empty string instead of failing, so a
            // success message always carries a text key.
            map.put("text", texts == null || texts.isEmpty() ? "" : texts.get(0));
            JSBridge.callJs("doStartRecordVoiceOneSentence", map);
        }

        @Override
        public void onError(int error) {
            Map<String, Object> map = new HashMap<>();
            map.put("success", "failed");
            // code is the raw SpeechRecognizer error constant, passed through unchanged.
            map.put("code", error);
            JSBridge.callJs("doStartRecordVoiceOneSentence", map);
        }

        // The remaining callbacks are empty, so partial results, audio levels and speech
        // boundaries never reach the page.
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };
}
