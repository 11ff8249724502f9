/*
 * Serializable holder for one promoted game's ids, name, media and download fields, passed to
 * VideoViewActivity as the "gameInfo" intent extra. The Parcel constructor reads eight strings in
 * field order, so whatever writes that Parcel must emit them in exactly this order. toString lists
 * every field and is what ATPUSH logs.
 */
package com.welretia.sdk.moregame.bean;

import android.os.Parcel;

import java.io.Serializable;

public class GameInfo implements Serializable{
	
	private String gameId;
	private String gameName;
	private String icon;
	private String iconInfo;
	private String img;
	private String imgInfo;
	/**
	 * In ATPUSH, a non-empty video is needed for type 1 and a non-empty img for any other type; an
	 * empty one means nothing is shown.
	 */
	private String video;
	private String apk;
	
	 protected GameInfo(Parcel in) {
	        gameId = in.readString();
	        gameName = in.readString();
		 	icon = in.readString();
		 	iconInfo = in.readString();
		 	img = in.readString();
		 	imgInfo = in.readString();
		 	video = in.readString();
		    apk = in.readString();
	    }


	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconInfo() {
		return iconInfo;
	}

	public void setIconInfo(String iconInfo) {
		this.iconInfo = iconInfo;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgInfo() {
		return imgInfo;
	}

	public void setImgInfo(String imgInfo) {
		this.imgInfo = imgInfo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	@Override
	public String toString() {
		return "GameInfo [GameId=" + gameId + ", gameName=" + gameName
				+ ", icon=" + icon + ", iconInfo=" + iconInfo + ", img=" + img
				+ ", imgInfo=" + imgInfo + ", video=" + video
				+ ", apk=" + apk + "]";
	}




}
