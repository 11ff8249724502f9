/*
 * A process-wide singleton that fetches a promoted game from the server and shows it as a video
 * activity or an image popup. init stores the activity, builds request parameters and posts them.
 * A status of "1" opens the feature, records the display type and parses the game.
 * showNotification shows the loaded game by type, or a toast when none is loaded, and then calls
 * loadNotification to fetch the next game with the same parameters. showGameforWeb separately
 * fetches a URL and opens it in MoregameActivity. State lives in plain fields written by the HTTP
 * callbacks.
 */
package com.welretia.sdk.moregame;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welretia.sdk.moregame.bean.Constant;
import com.welretia.sdk.moregame.bean.GameInfo;
import com.welretia.sdk.moregame.callback.ICallback;
import com.welretia.sdk.moregame.callback.InitCallback;
import com.welretia.sdk.moregame.callback.MoregameCallback;
import com.welretia.sdk.moregame.callback.NotificationCallback;
import com.welretia.sdk.moregame.utils.HttpUtil;
import com.welretia.sdk.moregame.utils.LogUtils;
import com.welretia.sdk.moregame.utils.UtilTool;
import com.welretia.sdk.moregame.view.InteractionView;
import com.welretia.sdk.moregame.view.MoregameActivity;
import com.welretia.sdk.moregame.view.VideoViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ATPUSH {
	
	/**
	 * Activity from the last init; it starts activities and hosts the popup and toast, so init
	 * must run before any show call.
	 */
	private Activity context;
	private Map<String, String> requestParams;
	/**互动视频运营对象*/
	private GameInfo gameInfo;
	/**声明游戏包数据是否获取成功*/
	private boolean isLoad = false;
	/**
	 * True only after init gets a status "1" answer; showNotification does nothing while it is
	 * false, and loadNotification never changes it.
	 */
	private boolean isOpen = false;
	private Handler mainThreadHandler = null;
	/**
	 * A value of 1 selects the video activity; any other value selects the image popup.
	 */
	private int type = 0;

	private NotificationCallback notificationCallback;
	private MoregameCallback moregameCallback;

	/**
	 * A handler on the main looper is created here, so runOnMainThread can post from any thread.
	 */
	private ATPUSH(){
		System.out.println("Version: " + Constant.Version);
		mainThreadHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and JVM class
	 * initialization ensures it is built once.
	 */
	private static class Holder{
		public static ATPUSH instance = new ATPUSH();
	}
	
	public static ATPUSH getInstance(){
		return Holder.instance;
	}

	public void init(final Activity context, int screenOrientation, String channel, String packageName, final InitCallback initCallback){
		this.context = context;
		// Kept for loadNotification, which reposts the same parameters on every refresh.
		requestParams = UtilTool.getControlMap(context, channel, packageName, screenOrientation);
		HttpUtil.postRequest(context, Constant.notification_url, requestParams, new ICallback() {
			
			@Override
			public void onResponse(String msg) {
				JSONObject json = UtilTool.getJson(msg);	
				try {
					// A status other than "1" reports onSuccess(0), not onFailer; transport errors
					// and answers that can't be read reach onFailer.
					if ("1".equals(json.getString("status"))) {
						isOpen = true;
						type = json.getInt("type");
						// onSuccess(1) fires before gameInfo is parsed, so a show issued
						// synchronously from it still finds isLoad false.
						initCallback.onSuccess(1);
						gameInfo = UtilTool.jsonToBean(msg);
						LogUtils.d(gameInfo.toString());
						if (gameInfo != null) {
							isLoad = true;
						}
						
					}else {
						isOpen = false;
						initCallback.onSuccess(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					initCallback.onFailer(e.toString());
				}
			}
			
			@Override
			public void onError(String e) {
				initCallback.onFailer(e);
				LogUtils.d("init onError, " + e);
			}
		});
	}

	/**
	 * Derives the package the same way WelretiaPush does: "com.a.b" becomes "com.a".
	 */
	public void init(final Activity context, int screenOrientation, String channel, final InitCallback initCallback){
		String packageName = context.getPackageName();
		int index = packageName.lastIndexOf(".");
		init(context, screenOrientation, channel, packageName.substring(0, index), initCallback);
	}

	/**
	 * Refreshes gameInfo and type with the stored parameters. Unlike init, it ignores status, so
	 * an open feature stays open.
	 */
	protected void loadNotification(){
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// requestParams is only set by init, so calling this before init throws.
				if (requestParams.size() > 0) {
					HttpUtil.postRequest(context, Constant.notification_url, requestParams, new ICallback() {

						@Override
						public void onResponse(String msg) {
							JSONObject json = UtilTool.getJson(msg);
							try {
								gameInfo = UtilTool.jsonToBean(msg);
								type = json.getInt("type");

								LogUtils.d(gameInfo.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								gameInfo = null;
							}
							// An answer that brings no game leaves nothing to show until the next one.
							isLoad = gameInfo != null;

						}

						@Override
						public void onError(String e) {
							// A transport failure clears the game, so the next show falls to the
							// toast.
							gameInfo = null;
							isLoad = false;
						}
					});
				}
			}
		});

	}

	/**
	 * 显示通知弹窗
	 */
	public void showNotification(){

		LogUtils.d("showNotification, isOpen=" + isOpen);

		if(isOpen){
			if(isLoad) {
				if(type == 1){
					// A type-1 game with an empty video shows nothing here but still triggers the
					// reload below.
					if(!gameInfo.getVideo().isEmpty()){
						// 跳转到视频页面
						Intent intent = new Intent(context, VideoViewActivity.class);
						intent.putExtra("gameInfo", gameInfo);
						LogUtils.d("gameInfo: " + gameInfo.toString());
						context.startActivity(intent);
					}
				}else {
					if (!gameInfo.getImg().isEmpty()) {
						InteractionView interactionView = new InteractionView(context, gameInfo);
						interactionView.showPopupWindow();
					}
				}
			}else{
				// Posted through runOnMainThread so the Toast is created on the main looper.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "请重新加载更多游戏", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Runs after every attempt while open, including the toast case, so a later call can
			// find a new game.
			loadNotification();
		}

	}

	/**
	 * 加载外部游戏
	 * **/
	public void showGameforWeb(){

		// Fetches anew on each call; a failed request or an answer without "url" opens nothing.
		HttpUtil.getRequest(context, Constant.moregame_url, new ICallback() {
			
			@Override
			public void onResponse(String msg) {
				try{
					JSONObject json = UtilTool.getJson(msg);
					Intent intent = new Intent(context, MoregameActivity.class);
					intent.putExtra("web_url", json.getString("url"));
					context.startActivity(intent);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String e) { }
		});
	}

	public Handler getHandler() {
		return mainThreadHandler;
	}

	/**
	 * The handler is set in the constructor, so the context and log fallbacks apply only if it is
	 * null.
	 */
	private void runOnMainThread(Runnable runnable) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else {
			if (context != null) {
				context.runOnUiThread(runnable);
			} else {
				System.out.println("runOnMainThread 出错，mainThreadHandler和context均为null!");
			}

		}
	}

	public NotificationCallback getNotificationCallback() {
		return notificationCallback;
	}

	public void setNotificationCallback(NotificationCallback notificationCallback) {
		this.notificationCallback = notificationCallback;
	}

	public MoregameCallback getMoregameCallback() {
		return moregameCallback;
	}

	public void setMoregameCallback(MoregameCallback moregameCallback) {
		this.moregameCallback = moregameCallback;
	}

}
