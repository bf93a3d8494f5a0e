/*
 * Stand-in for the YouMe voice service and its client SDK, which no registry serves: called members
 * only. Rooms and their members are kept in memory on this device; the microphone, the speaker and
 * the volume are handed to Android's AudioManager.
 */
package stubs.voice;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceEngine {
    private static final VoiceEngine instance = new VoiceEngine();
    /** room id to its members, each with the role it joined in */
    private final Map<String, Map<String, String>> rooms = new HashMap<>();
    /** user id to what this device set for that user: mic mute, speaker mute, listening */
    private final Map<String, boolean[]> others = new HashMap<>();
    private AudioManager audioManager;
    private String appKey;
    private String userId;
    private int volume = 100;
    private boolean headsetMonitorOn;

    public static VoiceEngine getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void init(String key) {
        appKey = key;
    }

    public void unInit() {
        leaveChannelAll();
        appKey = null;
    }

    public void joinChannel(String user, String roomId, String role) {
        userId = user;
        rooms.computeIfAbsent(roomId, id -> new LinkedHashMap<>()).put(user, role);
    }

    /** Leaves every room this device joined; answers the rooms left. */
    public List<String> leaveChannelAll() {
        List<String> left = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> room : rooms.entrySet()) {
            if (room.getValue().remove(userId) != null) {
                left.add(room.getKey());
            }
        }
        return left;
    }

    public List<String> getChannelUserList(String roomId, int maxCount) {
        List<String> users = new ArrayList<>(rooms.getOrDefault(roomId, new LinkedHashMap<>()).keySet());
        return maxCount < 0 || users.size() <= maxCount ? users : users.subList(0, maxCount);
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public boolean getMicrophoneMute() {
        return audioManager.isMicrophoneMute();
    }

    public void setSpeakerOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean getSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /** volume from 0 to 100 */
    public void setVolume(int newVolume) {
        volume = Math.max(0, Math.min(100, newVolume));
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume * max / 100, 0);
    }

    public int getVolume() {
        return volume;
    }

    public void setHeadsetMonitorOn(boolean on) {
        headsetMonitorOn = on;
    }

    public void setOtherMicMute(String user, boolean mute) {
        other(user)[0] = mute;
    }

    public void setOtherSpeakerMute(String user, boolean mute) {
        other(user)[1] = mute;
    }

    public void setListenOtherVoice(String user, boolean on) {
        other(user)[2] = on;
    }

    private boolean[] other(String user) {
        return others.computeIfAbsent(user, id -> new boolean[]{false, false, true});
    }
}
