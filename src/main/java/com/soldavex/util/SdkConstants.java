/*
 * Holds the SDK's shared constant values: broadcast action names built from
 * SoldaVex.appPackageName, mode and retry numbers, and language codes.
 */
package com.soldavex.util;

import com.soldavex.manager.SoldaVex;

public class SdkConstants {
	/**
	 * Joins appPackageName with no separator and takes its value when this class is first
	 * initialized.
	 */
	public static String LOGIN_SUCCESS_ACTION = SoldaVex.appPackageName
			+ "ingame.login.success";
	public static String LOGOUT_SUCCESS_ACTION = SoldaVex.appPackageName
			+ "ingame.logout.success";
	public static String INVITE_SUCCESS_ACTION = SoldaVex.appPackageName
			+ "ingame.invite.success";
	public static int MODE_DEFAULT = 0;
	public static int MODE_ALT = 1;
	public static int MAX_RETRY = 12;
	public static int MODE_NONE = 0;
	public static String LANG_VI = "vi";
	public static String LANG_EN = "en";
}
