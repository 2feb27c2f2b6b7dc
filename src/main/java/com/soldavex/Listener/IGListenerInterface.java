/*
 * Callbacks the game supplies so it is told about login, logout, failed login, friend list and
 * invite results.
 */
package com.soldavex.Listener;

import java.util.List;

import org.json.JSONObject;

public interface IGListenerInterface {
	public void GetFriendListSuccessListener(JSONObject data);
	
	public void InviteFriendSuccessListener(List<?> requestList);
	
	public void LoginSuccessListener(JSONObject data);
	
	public void LogOutSuccessListener();
	
	public void LoginFailListener();
}
