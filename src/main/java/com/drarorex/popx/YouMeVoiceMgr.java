/*
 * Bridges the page's voice-room calls to the shared VoiceEngine instance. The calls cover joining
 * rooms in speaking or listening roles, leaving them, and reading or setting the microphone,
 * speaker, volume and per-user muting. One room at a time can be watched. After
 * getYouMeChannelUserList asks for notifications, joining that room, or leaving channels when the
 * rooms left include it, sends its member list to the page again as doGetYouMeChannelUserList. The
 * anchor and normal-room joins request RECORD_AUDIO when it is missing; the listener join does
 * not.
 */
package com.drarorex.popx;

import android.Manifest;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;
import stubs.voice.VoiceEngine;

/**
 * Single shared instance created on first use; the page's YouMe voice calls go to the voice
 * engine. The speaking modes ask for RECORD_AUDIO with REQUEST_CODE_YOUME.
 */
public class YouMeVoiceMgr {
    private static YouMeVoiceMgr instance;
    public static MainActivity mainActivity;

    public static int REQUEST_CODE_YOUME = 1005;

    //游密 app key
    static String youMeAppKey = "YOUR_YOUME_APP_KEY";

    /** the room whose member changes go to the page, and how many members at most */
    private String notifyRoomID;
    /**
     * notifyRoomID stays null until a watch is requested, so join sends no member list before
     * then.
     */
    private int notifyMaxCount;

    private YouMeVoiceMgr(){

    }


    public static YouMeVoiceMgr getInstance(){
        if (instance == null){
            instance = new YouMeVoiceMgr();
        }
        return instance;
    }

    public void preInit(Context context){
        VoiceEngine.getInstance().setContext(context);
    }

    public void initYouMeSdk(MainActivity act){
        mainActivity = act;
        VoiceEngine.getInstance().init(youMeAppKey);
    }

    public void unInit(){
        VoiceEngine.getInstance().unInit();
    }

    public void joinYouMeAnchorMode(String userID, String roomID){
        // The permission is requested but not awaited; joinChannel is called in the same step
        // either way.
        checkRecordPermission();
        join(userID, roomID, "anchor");
    }

    public void joinYouMeListenAnchorMode(String userID, String roomID){
        join(userID, roomID, "listener");
    }

    public void joinYouMeNormalRoomMode(String userID, String roomID){
        checkRecordPermission();
        join(userID, roomID, "talker");
    }

    public void leaveYouMeChannelAll(){
        if (VoiceEngine.getInstance().leaveChannelAll().contains(notifyRoomID)) {
            sendChannelUserList(notifyRoomID, notifyMaxCount);
        }
    }

    public void setYouMeHeadsetMonitorMicOn(boolean isOn){
        VoiceEngine.getInstance().setHeadsetMonitorOn(isOn);
    }

    public void setYouMeMicrophoneOn(boolean isOn){
        // The engine works in terms of mute, so the on flag is inverted here and again in
        // getIsYouMeMicrophoneOn.
        VoiceEngine.getInstance().setMicrophoneMute(!isOn);
    }

    public boolean getIsYouMeMicrophoneOn(){
        return !VoiceEngine.getInstance().getMicrophoneMute();
    }

    public void setYouMeSpeakerOn(boolean isOn){
        VoiceEngine.getInstance().setSpeakerOn(isOn);
    }

    public boolean getIsYouMeSpeakerOn(){
        return VoiceEngine.getInstance().getSpeakerOn();
    }

    public void setYouMeVolume(int volume){
        VoiceEngine.getInstance().setVolume(volume);
    }

    public int getYouMeVolume(){
        return VoiceEngine.getInstance().getVolume();
    }

    public void setYouMeOtherMicMute(String userID, boolean mute){
        VoiceEngine.getInstance().setOtherMicMute(userID, mute);
    }

    public void setYouMeOtherSpeakerMute(String userID, boolean mute){
        VoiceEngine.getInstance().setOtherSpeakerMute(userID, mute);
    }

    public void setYouMeListenOtherVoice(String userID, boolean isOn){
        VoiceEngine.getInstance().setListenOtherVoice(userID, isOn);
    }

    /**
     * Sends the room's members to the page; with notifyMemChange they are sent again whenever this
     * device joins or leaves that room.
     */
    public void getYouMeChannelUserList(String roomID, int maxCount, boolean notifyMemChange){
        // A call with notifyMemChange false leaves any earlier watch in place, while true replaces
        // it, so only the latest watched room is tracked.
        if (notifyMemChange) {
            notifyRoomID = roomID;
            notifyMaxCount = maxCount;
        }
        sendChannelUserList(roomID, maxCount);
    }

    private void join(String userID, String roomID, String role){
        VoiceEngine.getInstance().joinChannel(userID, roomID, role);
        // Example: after getYouMeChannelUserList("r1", 10, true), joining r1 resends up to 10
        // members of r1, while joining r2 sends nothing.
        if (roomID.equals(notifyRoomID)) {
            sendChannelUserList(roomID, notifyMaxCount);
        }
    }

    private void sendChannelUserList(String roomID, int maxCount){
        List<String> users = VoiceEngine.getInstance().getChannelUserList(roomID, maxCount);
        Map<String, Object> map = new HashMap<>();
        map.put("success", "success");
        map.put("roomID", roomID);
        // The member ids go out as a JSON array inside the map handed to JSBridge.
        map.put("userList", new JSONArray(users));
        JSBridge.callJs("doGetYouMeChannelUserList", map);
    }

    private void checkRecordPermission(){
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // Nothing happens when the permission is already held.
        if (!EasyPermissions.hasPermissions(mainActivity, perms)) {
            EasyPermissions.requestPermissions(mainActivity, "需要录音权限", REQUEST_CODE_YOUME, perms);
        }
    }
}
