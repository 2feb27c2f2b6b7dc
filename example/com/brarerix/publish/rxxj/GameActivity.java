/*
 * A minimal host screen that registers itself with the SoldaVex singleton as both current activity
 * and event listener, then opens the SDK's login screen in front of it. The SDK's callbacks land
 * in the listener methods, which print each event and keep the latest login data in user until a
 * logout clears it.
 */
package com.brarerix.publish.rxxj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldavex.Listener.IGListenerInterface;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.LoginActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Example game screen: it does the host's part only. It hands its listener to the SDK and opens
 * the SDK's login screen; the SDK reports login, logout, friends and invites back to it.
 */
public class GameActivity extends Activity implements IGListenerInterface {
    public JSONObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the login screen starts, because the first setContext call is the
        // one that initialises the SDK.
        SoldaVex.getInstance().setContext(this);
        SoldaVex.getInstance().setListener(this);
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SDK screens make themselves current while they are open, so the game takes that role
        // back each time it returns to the front.
        SoldaVex.getInstance().setContext(this);
    }

    @Override
    public void GetFriendListSuccessListener(JSONObject data) {
        System.out.println("Game: friends " + data);
    }

    @Override
    public void InviteFriendSuccessListener(List<?> requestList) {
        System.out.println("Game: invited " + requestList);
    }

    @Override
    public void LoginSuccessListener(JSONObject data) {
        user = data;
        System.out.println("Game: logged in " + data);
    }

    @Override
    public void LogOutSuccessListener() {
        user = null;
        System.out.println("Game: logged out");
    }

    @Override
    public void LoginFailListener() {
        System.out.println("Game: login failed");
    }
}
