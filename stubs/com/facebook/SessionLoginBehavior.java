// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

/**
 * How a login is attempted: native Facebook app first, then a web dialog.
 */
public enum SessionLoginBehavior {
    /**
     * The SDK's enum also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
