// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

/**
 * HTTP method of a Graph request.
 */
public enum HttpMethod {
    /**
     * The Facebook SDK's HttpMethod also has DELETE; this stub has only GET and POST.
     */
    GET, POST
}
