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
        Gson gson = new Gson();
        GameInfo gameInfo = gson.fromJson(json,GameInfo.class);
        return gameInfo;
    }

    public static JSONObject getJson(String json){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
        }
        return jsonObject;
    }

    public static Map<String,String> getControlMap(Activity context,String channl,String packageName,int screenOrientation){
        Map<String,String> map = new HashMap<>();
        map.put("action","more_game");
        map.put("screenOrientation",screenOrientation+"");
        map.put("channel_id",channl);
        map.put("package",packageName);
        Log.d("WelretiaSDK","channel_id: "+channl);
        Log.d("WelretiaSDK","screenOrientation: "+screenOrientation);
        Log.d("WelretiaSDK","package: "+packageName);
        return map;
    }

    public static void putPreferences(Context context,String file,String key,String message){
        SharedPreferences sp = context.getSharedPreferences(file,0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,message);
        editor.commit();
    }

    public static String getPreferences(Context context,String file,String key){
        SharedPreferences sp = context.getSharedPreferences(file,0);
        return sp.getString(key,"");

    }

    public static void clearPreferences(Context context,String file){
        SharedPreferences sp = context.getSharedPreferences(file,0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
