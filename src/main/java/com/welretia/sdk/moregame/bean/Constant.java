/*
 * Server endpoints, kept non-final so they can be reassigned at runtime, plus fixed codes; OPEN
 * and PORTRAIT share 1. Version is printed when ATPUSH is constructed.
 */
package com.welretia.sdk.moregame.bean;

public class Constant {

	public static String notification_url = "https://www.moregame.example/cbc/API/more_game.php";
	public static String moregame_url = "https://www.moregame.example/cbc/API/more_game_detail.php";
	public static String moregame_switch = "https://www.moregame.example/cbc/API/more_game_switch.php";

	/**
	 * Orientation and switch values; WelretiaPush passes LANDSCAPE.
	 */
	public static final int OPEN = 1;
	public static final int CLOSE = 0;
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;

	public static final String Version = "1.0";



}
