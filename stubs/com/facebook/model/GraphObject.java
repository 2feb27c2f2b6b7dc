// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook.model;

import org.json.JSONObject;

/**
 * JSON body of a Graph answer.
 */
public class GraphObject {

    private final JSONObject innerJSONObject;

    /**
     * In the SDK GraphObject is an interface made through GraphObject.Factory, not a class with a
     * public constructor.
     */
    public GraphObject(JSONObject innerJSONObject) {
        this.innerJSONObject = innerJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return innerJSONObject;
    }

    public String toString() {
        return innerJSONObject.toString();
    }
}
