// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Answer to a Graph request. A failed request has no graph object.
 */
public class Response {

    /**
     * Unlike the SDK's Response, this one carries no FacebookRequestError through getError, so a
     * failure shows only as a null graph object.
     */
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
