/*
 * Parses a JSON text into a MyMessage and names the keys and command strings those messages carry.
 * getMessage holds all the logic and keeps no state between calls.
 */
package com.galralia.anhtra.youtubeutils.JSONHelper;

import com.galralia.anhtra.youtubeutils.to.MyMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    private final static String TAG = "MessageParser";

    /**
     * CMD and VALUE are the only keys getMessage reads. The other constants are strings the
     * command field may hold.
     */
    public static final String CMD = "command";
    public static final String CMD_FIRST_VIDEO = "first_video";
    public static final String CMD_ADD_VIDEO = "add_video";
    public static final String CMD_DEL_VIDEO = "delete_video";
    public static final String CMD_ACT_PLAYER = "act_player";
    public static final String CMD_ACT_PLAYPAUSE = "playpause";
    public static final String CMD_ACT_STOP = "stop";
    public static final String CMD_ACT_FULLSCREEN = "fullscreen";
    public static final String VALUE = "value";

    // Google Search
    public static final String CMD_GG_SEARCH = "google";
    public static final String CMD_KEY_REMOTE = "key_remote";

    public static final String CMD_CLEAN_CACHE = "dọn dẹp bộ nhớ";

    public static final String CMD_VOICE = "voice";

    public static final String CMD_ZTV = "ztv";
    public static final String CMD_ZTV_PLUS = "hát với nhau";
    public static final String CMD_TVONLINE = "truyền hình online";

    public static MyMessage getMessage(String strMessage) throws JSONException {
        MyMessage message = new MyMessage();
        // Text that is not a JSON object throws JSONException here, before any field is copied.
        JSONObject msgObj = new JSONObject(strMessage);
        // A missing key leaves that field as the no-argument constructor set it, so
        // {"command":"stop"} gives command stop and leaves the value untouched.
        if (msgObj.has(CMD)) {
            message.setCommand(msgObj.getString(CMD));
        }
        if (msgObj.has(VALUE)) {
            message.setValue(msgObj.getString(VALUE));
        }
        return message;
    }
}
