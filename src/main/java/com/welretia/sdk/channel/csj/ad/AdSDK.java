/*
 * Drives banner, full-screen interstitial and rewarded video ads through the ByteDance open ad
 * SDK, using one shared instance for the whole app. initSDK must run first. It reads ad slot ids
 * and layout options from SDKParams, creates the ad loader and requests runtime permissions. The
 * interstitial and rewarded ads are preloaded only once those permissions are granted. Each show
 * method posts to the main thread and shows a loaded ad if one is ready; otherwise it starts a
 * load, shows a toast and leaves the caller to try again. Load callbacks fill the ad fields and
 * show methods clear them, and shows and clicks are reported to analytics with the channel map.
 */
package com.welretia.sdk.channel.csj.ad;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.SDKParams;
import com.welretia.sdk.plugin.WelretiaAnalytics;
import com.welretia.sdk.utils.PermissionUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSDK {

	private static final String TAG = "WelretiaSDKCSJ";
 	private String bannerAdPosId;// 横幅
	private String interstitialAdPosId;//插页
	private String videoAdPosId;//视频

	private Activity context;

	/**
	 * Passed with every analytics event from this class; it holds the single ad-channel entry that
	 * initAd puts in it.
	 */
	private Map<String, Object> eventMap;

	private TTNativeExpressAd mBannerAd;//横幅
	/**
	 * The banner view currently added to the activity content, or null before the first successful
	 * render. onRenderSuccess replaces it, and the load-error and dislike paths remove it.
	 */
	private View mBannerContainer = null;
	private IAdsListener listener;
	private TTAdNative mTtAdNative;
	private TTFullScreenVideoAd mttFullVideoAd;//插页

	/**
	 * Play orientation for rewarded videos only, read from CSJ_VIDEO_ORIENTATION and passed
	 * straight to setOrientation; interstitials always request vertical.
	 */
	private int orientation;
	boolean bannerPosition = false;//false为top，true为bottom
	private TTRewardVideoAd ttRewardVideoAd;
	/**
	 * curTime is the time of the current interstitial request and endTime the time of the last one
	 * that actually showed an ad; their gap limits showInterstitial to one ad per 60 s.
	 */
	private long curTime = 0;
	private long endTime = 0;

	/**
	 * True once a rewarded ad has loaded or cached, and false after a load error or a video played
	 * to the end. showVideo shows an ad only when this flag is true and ttRewardVideoAd is set.
	 */
	boolean loaded = false;


	/**
	 * The nested holder delays creating the singleton until getInstance first touches it. JVM
	 * class initialization makes that creation happen exactly once, even across threads.
	 */
	private static class Holder {
		private static final AdSDK instance = new AdSDK();
	}

	private AdSDK() {

	}

	public static AdSDK getInstance() {
		return Holder.instance;
	}

	/**
	 * The context must be set before openPermissions, because both the permission request and the
	 * ad loader use it. Calling this again replaces the activity and repeats the whole permission
	 * flow.
	 */
	public void initSDK(Activity activity, SDKParams sdkParams) {
		context = activity;
		parseSDKParams(sdkParams);
		openPermissions();

	}

	private void openPermissions() {
		Log.d(TAG, "openPermissions");

		// Created before the permission request, so the loader exists while the dialog is still
		// pending. Every show method uses it, so initSDK must have run before any of them.
		mTtAdNative = TTAdSdk.getAdManager().createAdNative(context);
		//动态权限申请
		Map<String, String> permissions = new HashMap<>();
		// Below Android 6.0 the map is left empty and no runtime permissions are named.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
			permissions.put(Manifest.permission.READ_PHONE_STATE, "电话");
			permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "内存");
			permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, "内存");
			permissions.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置");
			permissions.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置");
		}

		// granted() starts ad preloading, while denied() ends the whole process with exit status
		// 0.
		PermissionUtil.withPermission(context, context.getPackageName(), permissions, new PermissionUtil.PermissionRequestCallback() {
			@Override
			public void granted() {
				Log.d(TAG, "openPermissions -> granted");
				initAd();
			}

			@Override
			public void denied() {
				Log.d(TAG, "openPermissions -> denied");
				System.exit(0);
			}
		});
	}

	private void initAd() {
		Log.d(TAG, "initAd");
		// eventMap is only created here, so analytics events sent before permissions are granted carry
		// a null map.
		eventMap = new HashMap<>();

		eventMap.put("广告渠道", "穿山甲");
		//初始化时预加载视频和插屏广告
		loadVideoAd();
		// Both loads are asynchronous; their ads reach the fields only when the load callbacks
		// fire.
		loadIntersAd();
	}

	private void parseSDKParams(SDKParams sdkParams) {
		bannerAdPosId = sdkParams.getString("CSJ_AD_BANNER");
		// Read later by onRenderSuccess: true pins the banner to the bottom edge, false to the
		// top.
		bannerPosition = sdkParams.getBoolean("CSJ_AD_BANNER_BOTTOM");
		interstitialAdPosId = sdkParams.getString("CSJ_AD_INTERSTITIAL");
		videoAdPosId = sdkParams.getString("CSJ_AD_VIDEO");
		orientation = sdkParams.getInt("CSJ_VIDEO_ORIENTATION");
		Log.d(TAG, "bannerAdPosId: " + bannerAdPosId);
		Log.d(TAG, "interstitialAdPosId: " + interstitialAdPosId);
		Log.d(TAG, "videoAdPosId: " + videoAdPosId);
	}

	public void showBanner() {
		Log.d(TAG, "showBanner，" + bannerAdPosId);

		int displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();

		// Uses integer division before the float conversion, so a display 1080 px wide gives 270,
		// and 1082 px also gives 270. The result is sent as the expected view width in dp, with a
		// height of 0.
		float expressViewWidth = displayWidth / 4;

		//在页面显示之后调用这块代码最好
		WelretiaSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				AdSlot adSlot = new AdSlot.Builder()
						.setCodeId(bannerAdPosId) //广告位id
						.setSupportDeepLink(true)
						.setImageAcceptedSize(640, 320) //表示请求的模板广告的大小，单位像素
						.setExpressViewAcceptedSize(expressViewWidth, 0) //期望模板广告view的size,单位dp
						.setAdCount(1) //请求广告数量
						.build();

				// The banner is not placed here. It appears only after render() succeeds, in
				// onRenderSuccess.
				mTtAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
					@Override
					public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
						Log.d(TAG, "showBanner -> onNativeExpressAdLoad");
						// Only the first ad is used, matching the count of 1 requested. An empty
						// result returns early and leaves the current banner as it is.
						if (ads == null || ads.size() == 0) {
							return;
						}
						mBannerAd = ads.get(0);
						bindAdListener(mBannerAd);//监听
						mBannerAd.render();//触发模板广告渲染，渲染结果通过监听回调返回
					}

					@Override
					public void onError(int code, String message) {
						Log.d(TAG, "showBanner -> onError, " + code + " -message:" + message);
						// A failed load also takes the current banner view off the content view.
						ViewGroup expressContainer = context.findViewById(android.R.id.content);
						expressContainer.removeView(mBannerContainer);//移除广告容器
					}
				});
			}
		});
	}

	/**
	 * Reports shows and clicks to analytics, and on a successful render swaps the new view into
	 * the activity. The dislike callback is bound last, with customStyle false.
	 */
	private void bindAdListener(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				Log.d(TAG, "广告被点击");
				WelretiaAnalytics.getInstance().event("横幅-点击", eventMap);
			}

			@Override
			public void onAdShow(View view, int type) {
				Log.d(TAG, "广告已经展示");
				WelretiaAnalytics.getInstance().event("横幅-展示", eventMap);
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				Log.d(TAG, "广告渲染失败, " + code + " -msg: " + msg);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Log.d(TAG, "广告渲染成功");
				if (mBannerContainer != null) {//移除原来的广告view
					ViewGroup expressContainer = context.findViewById(android.R.id.content);
					expressContainer.removeView(mBannerContainer);//移除原来的广告view
				}
				// Kept so that the next render, a load error or a dislike can remove this exact
				// view.
				mBannerContainer = view;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				if (bannerPosition){
					lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				}else{
					lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				}

				lp.bottomMargin = 0;

				// addContentView adds the view to the activity's content FrameLayout, so the
				// gravity set above places it at the top or bottom edge, centered horizontally.
				context.addContentView(mBannerContainer, lp);
			}
		});
		//设置dislike弹窗
		bindDislike(ad, false);
	}

	/**
	 * Choosing any dislike reason removes the banner view, and the chosen position and value are
	 * not used. Cancelling leaves the banner in place.
	 */
	private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
		ad.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value) {
				//移除
				ViewGroup expressContainer =   context.findViewById(android.R.id.content);
				expressContainer.removeView(mBannerContainer);//移除原来的广告view
			}

			@Override
			public void onCancel() {
				//当点击了取消
			}
		});
	}

	/**
	 * Calls made within 60 s of the last shown interstitial return silently, with no toast. For
	 * example, an ad shown at t = 100000 ms blocks calls until t = 160000, so a call at 159999
	 * does nothing. endTime starts at 0, so the first call passes. endTime advances only when an
	 * ad is actually shown, so a call that only starts a load does not begin the cooldown.
	 */
	public void showInterstitial() {
		Log.d(TAG, "showInterstitial，" + interstitialAdPosId);

		curTime = System.currentTimeMillis();
		if (curTime - endTime >= 60000) {
			WelretiaSDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (mttFullVideoAd != null) {
						endTime = curTime;
						mttFullVideoAd.showFullScreenVideoAd(context);
						// Cleared after showing, as a shown ad can't be shown again; the next call
						// loads one unless the completed video's reload has landed.
						mttFullVideoAd = null;
					} else {
						// The toast only reports that a load is under way; the caller must call
						// again after onFullScreenVideoAdLoad has stored the ad.
						loadIntersAd();
						Toast.makeText(context, "正在加载插屏广告", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Replaces mttFullVideoAd on each successful load.
	 */
	private void loadIntersAd(){
		Log.d(TAG, "loadIntersAd");
		// Interstitials always request a vertical 1080x1920 ad, whatever orientation is
		// configured.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(interstitialAdPosId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
				.build();
		// The load callback stores the ad without waiting for onFullScreenVideoCached. From then
		// on showInterstitial can use it, whether or not the video has finished caching.
		mTtAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

			@Override
			public void onFullScreenVideoCached() {//布局视频广告缓存完毕回调
				Log.d(TAG, "全屏视频已经缓存");
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ads) {
				Log.d(TAG, "全屏视频在加载");
				mttFullVideoAd = ads;
				ads.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
					@Override
					public void onVideoComplete() {
						Log.d(TAG, "插屏视频广告展示完成");
						// Reloads only when the video plays to the end; after a skipped or closed
						// ad the next showInterstitial loads one.
						loadIntersAd();
					}

					@Override
					public void onSkippedVideo() {
						Log.d(TAG, "跳过插屏视频广告");
					}

					@Override
					public void onAdVideoBarClick() {
						Log.d(TAG, "插屏视频广告被点击");
						WelretiaAnalytics.getInstance().event("插屏-点击", eventMap);
					}

					@Override
					public void onAdShow() {
						Log.d(TAG, "插屏视频广告展示");
						WelretiaAnalytics.getInstance().event("插屏-展示", eventMap);
					}

					@Override
					public void onAdClose() {
						Log.d(TAG, "插屏视频广告完成关闭");
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				// A failed load leaves mttFullVideoAd as it was. Nothing retries until a later
				// showInterstitial finds the field null.
				Log.d(TAG, "showInterstitial -> onError, " + code + " -message:" + message);
			}
		});
	}

	/**
	 * The listener is stored in a field because the reward callbacks bound in loadVideoAd read it
	 * only when they fire. The most recent caller's listener therefore receives onAdsComplete,
	 * even for an ad preloaded earlier.
	 */
	public void showVideo(final IAdsListener listener) {
		Log.d(TAG, "showVideo，" + videoAdPosId);

		this.listener = listener;

		WelretiaSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// There are three outcomes. If the ad is present and loaded, onAdsLoaded fires and
				// the ad is shown. If it is present but the flag is false, only a toast appears.
				// With no ad at all, a toast appears and a new load starts.
				if (ttRewardVideoAd != null) {
					if (loaded) {
						listener.onAdsLoaded();
						ttRewardVideoAd.showRewardVideoAd(context);
						// Cleared after showing, so the next call starts a new load unless the
						// reload from onVideoComplete lands first.
						ttRewardVideoAd = null;
					}else{
						Toast.makeText(context, "广告未加载完成,请重新加载广告", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "正在加载视频广告", Toast.LENGTH_SHORT).show();
					loadVideoAd();
				}
			}
		});
	}

	/**
	 * Requests one rewarded ad with a reward amount of 3, an empty reward name, a fixed user id
	 * and a fixed extra string, in the configured orientation. The load and cache callbacks both
	 * set loaded, so the ad counts as ready from the load callback on.
	 */
	private void loadVideoAd() {
		Log.d(TAG, "loadVideoAd");

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(videoAdPosId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("") //奖励的名称
				.setRewardAmount(3)  //奖励的数量
				.setUserID("user")//用户id
				.setMediaExtra("media_extra") //附加参数
				.setOrientation(orientation) //期望视频的播放方向，由配置读取
				.build();

		mTtAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

			@Override
			public void onRewardVideoCached() {//视频缓存好了
				Log.d(TAG, "缓存视频广告");
				loaded = true;
			}

			@Override
			public void onError(int code, String message) {
				// Only loaded is cleared here. An ad kept from an earlier load stays in
				// ttRewardVideoAd, so showVideo shows the toast instead of starting a new load.
				loaded = false;
				Log.d(TAG, "loadVideoAd -> onError code: "+code + " -message: "+ message);
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
				loaded = true;
				ttRewardVideoAd = ad;
				ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdShow() {
						Log.d(TAG, "视频广告已经展示");
						WelretiaAnalytics.getInstance().event("激励-展示", eventMap);

					}

					@Override
					public void onAdVideoBarClick() {
						Log.d(TAG, "视频广告被点击");
						WelretiaAnalytics.getInstance().event("激励-点击", eventMap);

					}

					@Override
					public void onAdClose() {
						Log.d(TAG, "视频广告被关闭");
					}

					@Override
					public void onVideoComplete() {
						Log.d(TAG, "视频广告播放完成");
						// A video played to the end clears the ready flag and starts the next
						// preload at once. A skipped or closed video triggers no reload here, so
						// the next showVideo call loads one.
						loaded = false;
						loadVideoAd();
						WelretiaAnalytics.getInstance().event("激励-完整播放", eventMap);

					}

					@Override
					public void onVideoError() {
						Log.d(TAG, "视频广告展示错误");
					}

					@Override
					public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
						// Only a verified reward reports completion.
						if (rewardVerify) {
							listener.onAdsComplete();
						}
						Log.d(TAG, "onRewardVerify verify:"+rewardVerify + " amount:"+rewardAmount + " name:"+rewardName);
					}

					@Override
					public void onSkippedVideo() {

					}
				});
			}
		});
	}

}
