/*
 * Static helpers for the SDK: JSON parsing with Gson or org.json, the parameter map for a
 * more-game request, and single-string storage in private SharedPreferences. DownloadService uses
 * the storage helpers to remember the APK URL in progress.
 */
package com.welretia.sdk.moregame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welretia.sdk.moregame.bean.GameInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilTool {
    public static GameInfo jsonToBean(String json){
        return new Gson().fromJson(json,GameInfo.class);
    }

    /**
     * On malformed JSON the exception is swallowed and the empty object created first is returned.
     */
    public static JSONObject getJson(String json){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
        }
        return jsonObject;
    }

    /**
     * Builds the request parameters: action is fixed to "more_game", and the orientation int is
     * sent as its decimal string.
     */
    public static Map<String,String> getControlMap(Activity context,String channel,String packageName,int screenOrientation){
        Map<String,String> map = new HashMap<>();
        map.put("action","more_game");
        map.put("screenOrientation",screenOrientation+"");
        map.put("channel_id",channel);
        map.put("package",packageName);
        Log.d("WelretiaSDK","channel_id: "+channel);
        Log.d("WelretiaSDK","screenOrientation: "+screenOrientation);
        Log.d("WelretiaSDK","package: "+packageName);
        return map;
    }

    public static void putPreferences(Context context,String file,String key,String message){
        SharedPreferences sp = context.getSharedPreferences(file,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,message);
        // commit writes synchronously, so a getPreferences call right after it sees the new value.
        editor.commit();
    }

    public static String getPreferences(Context context,String file,String key){
        SharedPreferences sp = context.getSharedPreferences(file,Context.MODE_PRIVATE);
        // Returns "" when the key has never been stored or the file was cleared.
        return sp.getString(key,"");

    }

    public static void clearPreferences(Context context,String file){
        SharedPreferences sp = context.getSharedPreferences(file,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
