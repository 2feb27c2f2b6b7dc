// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

/**
 * Facebook access token type. FacebookManager only names it as a field type; the token itself
 * is read as a string through Session.getAccessToken().
 */
public final class AccessToken {
}
