/*
 * Wraps the Facebook SDK session so the game can log in, check a session, load the player's
 * taggable friends and post invites to the feed, all through one shared instance. Each public
 * entry point records a pending action in state and calls openSession(). When the session is
 * already open, or opens later through onActivityResult(), SessionHandler.onSessionResult() runs
 * that action. Friends arrive from an asynchronous Graph request, are parsed into the friends
 * cache, then either shown in FriendListFragment or sent as JSON to the SDK listener. init() must
 * run first, since it creates the listener and the cache.
 */
package com.soldavex.social;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphObject;
import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    protected static final String TAG = FacebookManager.class.getSimpleName();
    private static FacebookManager instance;
    /**
     * Requested together in one openForPublish call, so read and publish permissions are asked for
     * at once; hasPublishPermission() later checks for "publish_actions" from this list.
     */
    private String[] permissions = {"public_profile", "user_friends", "email", "publish_actions"};
    /**
     * Prefix joined with the host activity's package name to form the store link attached to each
     * feed post.
     */
    private String appStoreLink = "https://play.google.com/store/apps/details?id=";
    /**
     * Runs the pending action once a session or friend list is ready; it reads and writes this
     * manager's state, listener and friendsLoaded fields.
     */
    SessionHandler sessionHandler = new SessionHandler();
    /**
     * Default invite text; inviteFriends() keeps it when called with an empty message.
     */
    private String message;
    /**
     * Ids held while an invite waits for the session to open, then read back by onSessionResult().
     */
    private List friendIds;
    /**
     * Cache of Friend objects from the last successful friend request; null until init().
     */
    private ArrayList friends;
    private SdkResponseHandler listener;
    // Action pending until the session is open: 0 check session, 1 login, 2 fetch friends, 3 invite
    private int state = -1;
    /**
     * Set after the first successful friend request and never cleared, so later fetchFriends()
     * calls answer from the cache even when it is empty or the session has closed.
     */
    private boolean friendsLoaded = false;

    /**
     * Lazily creates the shared instance on the first call and returns that same one afterwards.
     */
    public static FacebookManager getInstance() {
        if (instance == null)
            instance = new FacebookManager();
        return instance;
    }

    class SessionHandler {
        private SessionHandler() {
        }

        /**
         * Called after parseFriends(). When login (1) is pending it opens the friend list screen.
         * Otherwise it re-enters fetchFriends(), which now takes the cached branch because
         * friendsLoaded is true, and hands the list to the SDK listener.
         */
        public void onFriendsLoaded() {
            SdkUtils.dismissProgressDialog();
            friendsLoaded = true;
            if (state == 1) {
                showFriendsFragment();
            } else {
                fetchFriends();
            }
        }

        /**
         * Dispatches the action recorded in state using the open session's token: 0 sends the
         * token to SoldaVex.requestData(), 1 and 2 start the friend request, and 3 resends the
         * saved invite. The progress dialog is shown after the dispatch whatever the state; the
         * friend and post callbacks dismiss it.
         */
        public void onSessionResult(String accessToken) {
            if (state == 0)
                SoldaVex.getInstance().requestData(accessToken, listener.getSuccessListener(),
                        listener.getTimeoutErrorListener());
            else if (state == 1
                    || state == 2)
                requestFriends();
            else if (state == 3)
                inviteFriends(message, friendIds);
            SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
        }

        /**
         * After a successful post, closes the activity only when login (1) is the pending action
         * and the activity is not the root of its task.
         */
        public void finishAfterInvite() {
            if (!SoldaVex.getInstance().getActivity().isTaskRoot()) {
                if (state == 1) {
                    SoldaVex.getInstance().getActivity().finish();
                }
            }
        }

    }

    /**
     * Must receive the host activity's results so the SDK can finish a login started by
     * openSession(). A null or closed active session is replaced by a new unopened one. If the
     * session is open after the result, openActiveSession() is called with a SessionStatusCallback
     * bound to this manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Facebook", "session AuthorizeCallback");
        if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(
                    SoldaVex.getInstance().getActivity(), requestCode, resultCode, data);

        Session session = Session.getActiveSession();

        if (session == null || session.getState().isClosed()) {
            Log.i("Facebook", "session AuthorizeCallback 0000000");


            session = new Session.Builder(SoldaVex.getInstance().getActivity()).build();
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            Log.i("Facebook", "session AuthorizeCallback 111111111111");
            Session.openActiveSession(SoldaVex.getInstance().getActivity(), true, new SessionStatusCallback(this));
        }

    }

    private AccessToken accessToken = null;

    /**
     * Must be called before fetchFriends(), login() or the handler callbacks, since they use
     * listener and friends. Calling it again replaces the listener and empties the cache but
     * leaves friendsLoaded as it was.
     */
    public void init() {
        listener = new SdkResponseHandler();
        friends = new ArrayList();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A pending login (1) is kept, so after the post finishAfterInvite() may close the activity;
     * any other state becomes 3. With an open session the post goes out now. Otherwise the ids are
     * stored and the post is sent from onSessionResult() once the session opens.
     */
    public void inviteFriends(String msg, List friendIds) {
        if (!TextUtils.isEmpty(msg)) {
            this.message = msg;
        }
        if (state != 1) {
            state = 3;
        }
        if (isSessionOpen())
            publishInvite(message, friendIds);
        else {
            this.friendIds = friendIds;
            openSession();
        }
    }

    /**
     * Starts opening the session and at the same time asks GameSdkApi for the game data, both
     * reporting through the same listener. Once the session is open the friend list is requested
     * and then shown in FriendListFragment.
     */
    public void login() {
        state = 1;
        openSession();
        GameSdkApi.getInstance().getGame(listener.getSuccessListener(),
                listener.getTimeoutErrorListener());
    }

    /**
     * Both paths end in onSessionResult() with state 0, which passes the token to
     * SoldaVex.requestData(). When the session is not open yet, this happens only after login
     * completes through onActivityResult().
     */
    public void checkSession() {
        this.state = 0;
        if (!isSessionOpen()) {
            Log.i("Facebook", "session invalid");
            openSession();
        } else {
            Log.i("Facebook", "session valid");
            sessionHandler.onSessionResult(Session.getActiveSession()
                    .getAccessToken());
        }
    }

    /**
     * There are three outcomes. With cached friends or a completed load, the list goes to the SDK
     * listener as {"datas":[{"id","name","picture"},...]}; two cached friends, for example, give a
     * datas array of two objects. With an open session but no cache, the Graph request starts and
     * its callback comes back here. With no session, login starts first.
     */
    public void fetchFriends() {
        this.state = 2;
        if ((isSessionOpen() && friends.size() > 0) || friendsLoaded) {
            JSONArray datas = new JSONArray();
            JSONObject friendList = new JSONObject();
            try {
                for (int i = 0; i < friends.size(); i++) {
                    String id = ((Friend) friends.get(i)).getId();
                    String name = ((Friend) friends.get(i)).getName();
                    String pic = ((Friend) friends.get(i)).getPicture();
                    JSONObject data = new JSONObject();
                    data.put("id", id);
                    data.put("name", name);
                    data.put("picture", pic);
                    datas.put(data);
                }
                friendList = new JSONObject();
                friendList.putOpt("datas", datas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SoldaVex.getInstance().getListener()
                    .GetFriendListSuccessListener(friendList);
        } else {
            if (isSessionOpen()) {
                requestFriends();
                SdkUtils.showProgressDialog(SoldaVex.getInstance()
                        .getActivity());
            } else {
                openSession();
            }
        }
    }

    public ArrayList getFriends() {
        return friends;
    }

    /**
     * Looks up "id_fragment_container" in the current activity. If it is present,
     * FriendListFragment replaces its content with a fade; if not, the activity is restarted as
     * AdditionalServicesActivity.
     */
    public void showFriendsFragment() {
        int id = SdkUtils
                .getResourceId(SoldaVex.getInstance().getActivity(),
                        "id_fragment_container");
        if (SoldaVex.getInstance().getActivity().findViewById(id) != null) {
            FriendListFragment firstFragment = new FriendListFragment();
            SoldaVex
                    .getInstance()
                    .getActivity()
                    .getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(
                            SdkUtils.getResourceId(SoldaVex.getInstance()
                                    .getActivity(), "id_fragment_container"),
                            firstFragment).commit();
        } else {
            SdkUtils.restartActivity(SoldaVex.getInstance().getActivity(),
                    AdditionalServicesActivity.class);
        }
    }

    /**
     * An already open active session runs the pending action at once. Otherwise a fresh session
     * replaces the active one and, if it is not opened, is opened for publishing with all four
     * permissions, trying single sign-on first and falling back to a login dialog.
     */
    private void openSession() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            sessionHandler.onSessionResult(session.getAccessToken());
        } else {
            Log.i("Facebook", "session 000000000");
            session = new Session.Builder(SoldaVex.getInstance().getActivity())
                    .build();
            Session.setActiveSession(session);
            Log.i("Facebook", "isOpen: " + session.isOpened());

            if (!session.isOpened()) {
                Log.i("Facebook", "session 22222222 "
                        + SoldaVex.getInstance().getActivity().getClass()
                        .getSimpleName());
                Session.OpenRequest request = new Session.OpenRequest(SoldaVex.getInstance()
                        .getActivity());
                request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                // With no callback here, the login result arrives through onActivityResult().
                request.setCallback(null);// can null;
                request.setPermissions(permissions);
                session.openForPublish(request);
            }
            // The pending action runs here only if the session opened at once; otherwise it runs
            // when login finishes, through onActivityResult().
            if (session.isOpened())
                sessionHandler.onSessionResult(session.getAccessToken());
        }
    }

    private void requestFriends() {
        Log.i(TAG, "Get friend lists");
        final Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        // The limit is set high so the friends arrive in one page, because parseFriends() reads
        // only this response's "data" array.
        params.putString("pretty", "0");
        params.putString("limit", "10000");
        // With no open session nothing is requested and no callback runs.
        if (session != null
                && session.getState() != null
                && session.getState().isOpened())
            new Request(session, "/me/taggable_friends", params,
                    HttpMethod.GET, new Request.Callback() {

                public void onCompleted(Response response) {

                    GraphObject go = response.getGraphObject();

                    // A response without a graph object (an error) leaves the cache and
                    // friendsLoaded unchanged, and closes the dialog with a message.
                    if (go != null) {
                        JSONObject jso = go.getInnerJSONObject();

                        parseFriends(jso);
                        sessionHandler.onFriendsLoaded();
                    } else {
                        SdkUtils.dismissProgressDialog();
                        SdkUtils.showToast(SoldaVex.getInstance().getActivity(),
                                !SdkUtils.isVietnamese() ? "Cannot get the friend list. Please try again."
                                        : "Không th\u1EC3 l\u1EA5y danh sách b\u1EA1n bè. Vui lòng th\u1EED l\u1EA1i.");
                    }
                }
            }).executeAsync();
    }

    private void publishFeed(final String msg, final String tags) {
        // A missing permission is only logged; the post is still attempted.
        if (!hasPublishPermission()) {
            Log.e(TAG, "Session don't have publishPermission");
        }
        final Session session = Session.getActiveSession();
        final Bundle postParams = new Bundle();
        postParams.putString("message", msg);
        postParams
                .putString(
                        "link",
                        appStoreLink
                                + SoldaVex.getInstance().getActivity()
                                .getPackageName());
        postParams.putString("tags", tags);
        // This fixed place id is sent with every post and cannot be changed by the caller.
        postParams.putString("place", "904590869569829");
        // A post is sent only while the session is open; otherwise nothing is sent and no toast
        // appears.
        if (session.getState() != null && session.getState().isOpened()) {
            Request.Callback callback = new Request.Callback() {
                public void onCompleted(Response response) {
                    GraphObject go = response.getGraphObject();
                    boolean sent = false;
                    if (go != null) {
                        JSONObject jso = go.getInnerJSONObject();
                        try {
                            // A response without an "id" key throws, and one with an empty id
                            // is logged: both count as not sent.
                            if (!TextUtils.isEmpty(jso.getString("id"))) {
                                Log.i(TAG, "post completed");
                                // The listener gets the tagged ids split back into a list, so
                                // "11,22" becomes [11, 22]; with no ids, split returns one empty
                                // string.
                                SoldaVex
                                        .getInstance()
                                        .getListener()
                                        .InviteFriendSuccessListener(
                                                new ArrayList(Arrays.asList(tags
                                                        .split(","))));
                                sessionHandler.finishAfterInvite();
                                sent = true;
                            } else {
                                Log.e(TAG,
                                        "Post failed with error with message : "
                                                + go.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Whatever the answer, the dialog is dismissed and the toast tells the outcome.
                    SdkUtils.dismissProgressDialog();
                    if (sent)
                        SdkUtils.showToast(
                                SoldaVex.getInstance().getActivity(),
                                !SdkUtils.isVietnamese() ? "Sent successfully!"
                                        : "\u0110ã g\u1EEDi thành công!");
                    else
                        SdkUtils.showToast(
                                SoldaVex.getInstance().getActivity(),
                                !SdkUtils.isVietnamese() ? "Sending failed!"
                                        : "G\u1EEDi th\u1EA5t b\u1EA1i!");
                }
            };

            Request request = new Request(session, "/me/feed", postParams,
                    HttpMethod.POST, callback);
            request.executeAsync();
        }
    }

    /**
     * Shows the dialog, then on the UI thread joins the ids with commas and no spaces, so [a, b,
     * c] gives "a,b,c". A null or empty list gives "", and the post carries no tags.
     */
    private void publishInvite(final String msg, final List friendIds) {
        SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
        SoldaVex.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                String friends = "";
                for (int i = 0; friendIds != null && i < friendIds.size(); i++) {
                    if (i < friendIds.size() - 1) {
                        friends += friendIds.get(i) + ",";
                    } else {
                        friends += friendIds.get(i);
                    }
                }
                publishFeed(msg, friends);
            }

        });

    }

    /**
     * Starts a new list when the cache has entries, dropping earlier friends. An entry missing
     * "id", "name" or picture.data.url throws and stops parsing, keeping the friends added before
     * it.
     */
    private void parseFriends(JSONObject jso) {
        try {
            if (this.friends.size() > 0)
                this.friends = new ArrayList();
            JSONArray jsa = jso.getJSONArray("data");
            for (int i = 0; i < jsa.length(); i++) {
                Friend friend = new Friend();
                String id = jsa.getJSONObject(i).getString("id");
                String name = jsa.getJSONObject(i).getString("name");
                String pic = jsa.getJSONObject(i).getJSONObject("picture")
                        .getJSONObject("data").getString("url");
                friend.setId(id);
                friend.setName(name);
                friend.setPicture(pic);
                this.friends.add(friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the active session's granted permissions; returns false when there is no session.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null
                && session.getPermissions().contains("publish_actions");

    }

    /**
     * True only when an active session exists and its state is opened.
     */
    private boolean isSessionOpen() {
        return (Session.getActiveSession() != null) ? Session
                .getActiveSession().getState().isOpened() : false;
    }
}
