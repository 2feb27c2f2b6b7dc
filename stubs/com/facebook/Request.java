// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Graph API request, answered in memory: GET /me/taggable_friends gives the friend list set by
 * setFriends (an error while it is set to null); POST /me/feed publishes the post (kept for
 * getLastPost) and answers its new id.
 * Anything else, or a session that is not open, answers without a graph object (an error). The
 * answer is posted to the main looper, as the real SDK does.
 */
public class Request {

    private static JSONArray friends = new JSONArray();
    private static int postCount = 0;
    private static Bundle lastPost;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Test hook: the logged-in user's friends, each as {id, name, picture url}; null makes the
     * friend list request fail.
     */
    public static void setFriends(String[][] list) {
        friends = list == null ? null : new JSONArray();
        try {
            for (int i = 0; list != null && i < list.length; i++) {
                JSONObject picture = new JSONObject().put("data",
                        new JSONObject().put("url", list[i][2]));
                friends.put(new JSONObject().put("id", list[i][0]).put("name", list[i][1])
                        .put("picture", picture));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Test hook: the parameters of the last feed post (message, link, tags = invited ids joined
     * by ","), or null when none was published.
     */
    public static Bundle getLastPost() {
        return lastPost;
    }

    /**
     * This executeAsync returns nothing, where the SDK's returns the RequestAsyncTask it starts;
     * here the answer is fixed at the call, before anything is posted.
     */
    public void executeAsync() {
        final Response response = new Response(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphObject answer() {
        if (session == null || !session.isOpened())
            return null;
        try {
            if (httpMethod == HttpMethod.GET && "/me/taggable_friends".equals(graphPath) && friends != null)
                return new GraphObject(new JSONObject().put("data", friends));
            // Posting needs the publish_actions permission granted at login.
            if (httpMethod == HttpMethod.POST && "/me/feed".equals(graphPath)
                    && session.getPermissions().contains("publish_actions")) {
                postCount++;
                lastPost = parameters;
                return new GraphObject(new JSONObject().put("id", "me_" + postCount));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Told of the answer on the main thread.
     */
    public interface Callback {
        void onCompleted(Response response);
    }
}
