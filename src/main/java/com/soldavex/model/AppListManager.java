/*
 * Holds the list of listed games parsed from a server response, shared through a lazily created
 * single instance. parseApps replaces the list with GameItems built from the "datas" array and
 * records the gift-code URL, and getApps hands out the current list.
 */
package com.soldavex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.soldavex.util.SdkUtils;

public class AppListManager {

    private ArrayList apps = null;
    private static AppListManager instance = null;

    public AppListManager() {
        apps = new ArrayList();
    }

    public static AppListManager getInstance() {
        if (instance == null)
            instance = new AppListManager();

        return instance;
    }

    /**
     * A new empty list is started before parsing. A response without "datas" therefore leaves no
     * apps, and a JSON error partway keeps only the items added before it. Callers still holding
     * the previous list see it unchanged.
     */
    public void parseApps(JSONObject response) {
        apps = new ArrayList();

        if (response.has("datas")) {
            try {
                // This is read before the loop, so a response without giftcodeUrl throws here and
                // no item is added.
                SdkUtils.setGiftcodeUrl(response.getString("giftcodeUrl"));
                JSONArray datas = response.getJSONArray("datas");
                for (int i = 0; i < datas.length(); i++) {
                    String name, url, iconUrl;
                    int userNumber, priority;

                    name = ((JSONObject) datas.get(i)).getString("name");
                    url = ((JSONObject) datas.get(i)).getString("appUrl");
                    iconUrl = ((JSONObject) datas.get(i)).getString("iconUrl");
                    userNumber = ((JSONObject) datas.get(i)).getInt("view");
                    priority = ((JSONObject) datas.get(i)).getInt("sortId");

                    GameItem gameItem = new GameItem();
                    gameItem.setName(name);
                    gameItem.setUrl(url);
                    gameItem.setIconUrl(iconUrl);
                    gameItem.setPlayers(userNumber);
                    gameItem.setPriority(priority);

                    apps.add(gameItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList getApps() {
        return apps;
    }
}
