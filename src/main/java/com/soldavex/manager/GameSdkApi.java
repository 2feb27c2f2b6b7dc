/*
 * Sends the SDK's account, payment, config and content calls to the backend as signed POST
 * requests through one shared Volley queue. init has to run first: it stores the context, app id
 * and key, copies the id and key into Preferences, and takes the queue from VolleyHolder that
 * every request method then adds to. A public call usually logs a numeric code with ActionManager,
 * builds its pair list with a private buildParams method, wraps it in an SdkRequest with the
 * caller's listeners and queues it. The builders read shared state from SoldaVex, Preferences and
 * the current session, and each one ends by appending a sign computed over the pairs before it.
 * Most tracked calls also keep their request in lastRequest so it can be fetched afterwards.
 */
package com.soldavex.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.soldavex.account.Preferences;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GameSdkApi {
    /**
     * Created lazily by getInstance and shared across the process, so the fields below hold
     * whatever the most recent init call set.
     */
    private static GameSdkApi instance;
    /**
     * The Activity given to init; the login, quick-login, Facebook and config builders derive
     * their deviceId pair from it.
     */
    private Context context;
    /**
     * Null until init runs, and every request method adds to it, so init has to come before any
     * request.
     */
    private RequestQueue requestQueue;
    /**
     * Set by the tracked calls that store their request here; getAdvertise, requestCaptcha,
     * refreshSession, getGame and getUrl queue a local request and leave this field unchanged.
     */
    private SdkRequest lastRequest = null;
    /**
     * appId goes into every parameter list built here; appKey is only handed on to Preferences in
     * init.
     */
    private String appId, appKey;

    public static GameSdkApi getInstance() {
        // The lock is taken only while no instance exists; the second null check inside it stops
        // two threads that both passed the first check from each creating an instance.
        if (instance == null) {
            synchronized (GameSdkApi.class) {
                if (instance == null) {
                    instance = new GameSdkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Builds amount, game_order, the optional access_token and callback_url, then appId,
     * languageId and sign; the amount is sent as the caller's text without being parsed.
     */
    private List buildParamsPaymentBank(String amount) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("amount", amount));
        // A null or empty game order id is replaced by the literal text "orderId empty", so the
        // game_order pair is present in every payment request; the card and Google builders repeat
        // this rule.
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            params.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            params.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        // With no current session the access_token pair is left out rather than sent empty, and
        // the request is still built and signed.
        if (SdkUtils.getCurrentSession() != null) {
            params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        }
        // callback_url is added only when Preferences holds a non-empty value.
        if (!TextUtils.isEmpty(Preferences.getInstance().getCallbackUrl())) {
            params.add(new BasicNameValuePair("callback_url", Preferences.getInstance().getCallbackUrl()));
        }
        params.add(new BasicNameValuePair("appId", appId));
        // languageId is the SoldaVex language index as decimal text, for example index 2 is sent
        // as "2".
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        // The sign is computed from every pair already in the list, so it has to be added last;
        // any pair appended after this point is not covered by it.
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Puts the card's pin, serial and type ahead of the same order, token, callback, appId and
     * languageId pairs as the bank builder; type is sent as its decimal text, so 3 becomes "3".
     */
    private List buildParamsPaymentCard(String pin, String serial, int type) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("pin", pin));
        params.add(new BasicNameValuePair("serial", serial));
        params.add(new BasicNameValuePair("type", type + ""));
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            params.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            params.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        if (SdkUtils.getCurrentSession() != null) {
            params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        }
        if (!TextUtils.isEmpty(Preferences.getInstance().getCallbackUrl())) {
            params.add(new BasicNameValuePair("callback_url", Preferences.getInstance().getCallbackUrl()));
        }
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * The order, token and callback pairs come first, then the four purchase values exactly as
     * given; unlike the optional pairs above, these are added even when null or empty.
     */
    private List buildParamsPaymentGoogle(String packageName, String productId, String purchaseToken, String orderId) {
        List params = new ArrayList();
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            params.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            params.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        if (SdkUtils.getCurrentSession() != null) {
            params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        }
        if (!TextUtils.isEmpty(Preferences.getInstance().getCallbackUrl())) {
            params.add(new BasicNameValuePair("callback_url", Preferences.getInstance().getCallbackUrl()));
        }
        params.add(new BasicNameValuePair("package_name", packageName));
        params.add(new BasicNameValuePair("product_id", productId));
        params.add(new BasicNameValuePair("purchase_token", purchaseToken));
        params.add(new BasicNameValuePair("google_order_id", orderId));
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Reads the session's access token without a null check, unlike the payment builders, so a
     * current session must exist when confirmBankPayment runs.
     */
    private List buildParamsPaymentBankConfirm(String transactionRef) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("trans_ref", transactionRef));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * A null or empty token drops the access_token pair, leaving only appId, languageId and sign
     * in the signed list.
     */
    private List buildParamsLogout(String accessToken) {
        List params = new ArrayList();
        if (!TextUtils.isEmpty(accessToken)) {
            params.add(new BasicNameValuePair("access_token", accessToken));
        }
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * An empty username or password is left out. A non-empty password is handed to
     * SdkUtils.setPassword while building, before the server has answered. email, phone and captcha
     * are always added, even when null or empty.
     */
    private List buildParamsRegister(String username, String password, String email, String phone,
                                     String captcha) {
        List params = new ArrayList();
        if (!TextUtils.isEmpty(username)) {
            params.add(new BasicNameValuePair("username", username));
        }
        if (!TextUtils.isEmpty(password)) {
            params.add(new BasicNameValuePair("password", password));
            SdkUtils.setPassword(password);
        }
        // deviceOs carries the SDK id from SdkUtils, here and in every other builder that sends
        // it.
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("captcha", captcha));
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Follows the same omission and setPassword rules as registration. deviceId is derived from the
     * context passed to init.
     */
    private List buildParamsLogin(String username, String password) {
        List params = new ArrayList();
        if (!TextUtils.isEmpty(username)) {
            params.add(new BasicNameValuePair("username", username));
        }
        if (!TextUtils.isEmpty(password)) {
            params.add(new BasicNameValuePair("password", password));
            SdkUtils.setPassword(password);
        }
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Identifies the player by device instead of credentials; the captcha is added even when null
     * or empty and is covered by the sign like the rest.
     */
    private List buildParamsLoginQuick(String captcha) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("captcha", captcha));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * An empty or null token leaves out facebook_token, but the device pairs are still sent and
     * signed.
     */
    private List buildParamsLoginFacebook(String token) {
        List params = new ArrayList();
        if (!TextUtils.isEmpty(token)) {
            params.add(new BasicNameValuePair("facebook_token", token));
        }
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Used by fetchConfig; carries the app version code and the current session's token, which is
     * read without a null check, so a session must already exist.
     */
    private List buildParamsInit() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("version", SdkUtils.getAppVersionCode()));
        params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Every field is added as given, even when empty; password must not be null because it is
     * trimmed below.
     */
    private List buildParamsUpdateInfo(String username, String password, String email, String phone) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        // a blank password keeps the one stored in the current session
        if (!TextUtils.isEmpty(password.trim())) {
            // Example: a password of "  " is still sent as the password pair, while SdkUtils is
            // given the session's stored password instead; a password of "abc" is both sent and
            // stored.
            SdkUtils.setPassword(password);
        } else SdkUtils.setPassword(SdkUtils.getCurrentSession().getPassword());
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("appId", appId));
        // Both the token here and the password fallback above read the current session directly,
        // so update needs a logged-in session.
        params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * The token is optional: with no session the log request carries only appId, languageId and
     * sign.
     */
    private List buildParamsPaymentLog() {
        List params = new ArrayList();
        if (SdkUtils.getCurrentSession() != null) {
            params.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        }
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Both fields are sent as given, even when null or empty.
     */
    private List buildParamsForgotPassword(String username, String email) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Builds the same four pairs in the same order as buildParamsUrl, so getAdvertise and getUrl
     * send identical parameters to different endpoints.
     */
    private List buildParamsAdvertise() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("version", SdkUtils.getAppVersionCode()));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * The smallest list: appId and its sign, with no languageId.
     */
    private List buildParamsCaptcha() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Only appId and languageId are signed; no session token is involved.
     */
    private List buildParamsGame() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    private List buildParamsUrl() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appId", appId));
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("deviceOs", SdkUtils.getSdkId()));
        params.add(new BasicNameValuePair("version", SdkUtils.getAppVersionCode()));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Stores the activity as context and pushes appId and appKey into Preferences before any
     * builder reads them. Calling it again swaps in a new queue for later requests and returns
     * this for chaining.
     */
    public GameSdkApi init(Activity activity, String appId, String appKey, String deviceId) {
        this.context = activity;
        this.appId = appId;
        this.appKey = appKey;
        Preferences.getInstance().setActivity(context);
        Preferences.getInstance().setAppId(this.appId);
        Preferences.getInstance().setAppKey(this.appKey);
        // VolleyHolder has to be initialised before its getter is read on the next line, or that
        // getter throws IllegalStateException.
        VolleyHolder.init(activity);
        this.requestQueue = VolleyHolder.getRequestQueue();
        return this;
    }

    /**
     * When SoldaVex.sandboxMode is set the host on port 8443 is used, otherwise the default HTTPS
     * port; every method below makes this choice when it builds its request, so changing the flag
     * affects the next call.
     */
    public void fetchConfig(Response.Listener listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(10);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/getconfig"
                : "https://api.sdk-service.example/sdk/getconfig",
                buildParamsInit(), listener, errorListener);
        requestQueue.add(lastRequest);
    }

    /**
     * Same endpoint and parameters as loginWithPassword; the two differ only in the code logged, 8
     * here against 2 there.
     */
    public void loginAccount(String username, String password, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(8);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/login"
                : "https://api.sdk-service.example/sdk/login",
                buildParamsLogin(username, password), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    public void loginWithPassword(String username, String password, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(2);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/login"
                : "https://api.sdk-service.example/sdk/login",
                buildParamsLogin(username, password), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * The captcha goes into the stored request's list, so it can later be replaced on that request
     * through SdkRequest.setCaptcha.
     */
    public void quickLogin(String captcha, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(4);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/loginquick"
                : "https://api.sdk-service.example/sdk/loginquick",
                buildParamsLoginQuick(captcha), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    public void loginFacebook(String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(3);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/loginfacebook"
                : "https://api.sdk-service.example/sdk/loginfacebook",
                buildParamsLoginFacebook(token), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * A non-empty password reaches SdkUtils while the parameters are built, before this request is
     * queued or answered.
     */
    public void register(String username, String password, String email, String phone, String captcha,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(1);
        lastRequest = new SdkRequest(Request.Method.POST, SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/register" : "https://api.sdk-service.example/sdk/register",
                buildParamsRegister(username, password, email, phone, captcha), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * Posts username and email with appId and languageId; no session is read.
     */
    public void forgotPassword(String username, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(14);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/forgotpassemail"
                : "https://api.sdk-service.example/sdk/forgotpassemail",
                buildParamsForgotPassword(username, email), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * Queues the request first and then shows a progress dialog on the SoldaVex activity; nothing
     * in this class dismisses that dialog.
     */
    public void logout(String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(6);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/logout"
                : "https://api.sdk-service.example/sdk/logout",
                buildParamsLogout(accessToken), listener, errorListener);
        requestQueue.add(lastRequest);

        SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
    }

    /**
     * Same endpoint, parameters and dialog as logout; only the logged code differs, 19 instead of
     * 6.
     */
    public void logoutSession(String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(19);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/logout"
                : "https://api.sdk-service.example/sdk/logout",
                buildParamsLogout(accessToken), listener, errorListener);
        requestQueue.add(lastRequest);

        SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
    }

    public void updateInfo(String username, String password,
                           String email, String phone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Unlike logout, the dialog appears before the parameters are built and the request
        // queued.
        SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
        ActionManager.getInstance().trackRequest(5);
        lastRequest = new SdkRequest(Request.Method.POST, SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/updateinfo" : "https://api.sdk-service.example/sdk/updateinfo",
                buildParamsUpdateInfo(username, password, email, phone), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * All four purchase values go into the signed parameters together with the current game order
     * and session token.
     */
    public void paymentGoogle(final String packageName, final String productId, final String purchaseToken, String orderId,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(16);
        lastRequest = new SdkRequest(Request.Method.POST, SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentgoogle" : "https://api.sdk-service.example/sdk/paymentgoogle",
                buildParamsPaymentGoogle(packageName, productId, purchaseToken, orderId),
                listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * Same endpoint and parameters as paymentGoogle; only the logged code differs, 18 against 16.
     */
    public void paymentGoogleOrder(String packageName, String productId, String purchaseToken, String orderId, Response.Listener<JSONObject>
            listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(18);
        lastRequest = new SdkRequest(Request.Method.POST, SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentgoogle" : "https://api.sdk-service.example/sdk/paymentgoogle",
                buildParamsPaymentGoogle(packageName, productId, purchaseToken, orderId),
                listener, errorListener);
        requestQueue.add(lastRequest);

    }

    public void paymentBank(String amount, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(12);
        lastRequest = new SdkRequest(Request.Method.POST, SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentbank" : "https://api.sdk-service.example/sdk/paymentbank",
                buildParamsPaymentBank(amount), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    /**
     * Needs a current session, because the confirm builder reads its token directly.
     */
    public void confirmBankPayment(String transactionRef, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(17);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentbankconfirm"
                : "https://api.sdk-service.example/sdk/paymentbankconfirm",
                buildParamsPaymentBankConfirm(transactionRef), listener, errorListener);
        requestQueue.add(lastRequest);
    }

    /**
     * cardType ends up as the decimal text of the type pair.
     */
    public void paymentCard(String pin, String serial, int cardType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(11);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentcard"
                : "https://api.sdk-service.example/sdk/paymentcard",
                buildParamsPaymentCard(pin, serial, cardType), listener, errorListener);
        requestQueue.add(lastRequest);

    }

    public void paymentLog(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(13);
        lastRequest = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/paymentlog"
                : "https://api.sdk-service.example/sdk/paymentlog",
                buildParamsPaymentLog(), listener, errorListener);
        requestQueue.add(lastRequest);
    }

    /**
     * Neither logged nor kept in lastRequest; the request is only built and queued.
     */
    public void getAdvertise(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        SdkRequest request = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/getadvertise"
                : "https://api.sdk-service.example/sdk/getadvertise",
                buildParamsAdvertise(), listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * The queue taken from VolleyHolder in init; null before init has run.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * The request most recently built by a method that stores it, or null if none has run yet.
     */
    public SdkRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Untracked and not stored; its answer goes through SdkRequest's parsing like any other,
     * including the PNG branch.
     */
    public void requestCaptcha(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        SdkRequest request = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/captcha"
                : "https://api.sdk-service.example/sdk/captcha",
                buildParamsCaptcha(), listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Needs a current session for the refresh builder; untracked and not stored in lastRequest.
     */
    public void refreshSession(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        SdkRequest request = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/refresh"
                : "https://api.sdk-service.example/sdk/refresh",
                buildParamsRefreshToken(), listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Logged with code 21, yet, unlike most tracked calls, not stored in lastRequest.
     */
    public void getGame(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(21);
        SdkRequest request = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/getgame"
                : "https://api.sdk-service.example/sdk/getgame",
                buildParamsGame(), listener, errorListener);
        requestQueue.add(request);
    }

    /**
     * Reads the session without a null check; an empty refresh token is left out, so the server
     * then gets only appId, languageId and sign.
     */
    private List buildParamsRefreshToken() {
        List params = new ArrayList();
        IGSession session = SdkUtils.getCurrentSession();
        params.add(new BasicNameValuePair("appId", appId));
        if (!TextUtils.isEmpty(session.getRefreshToken())) {
            params.add(new BasicNameValuePair("refresh_token", session.getRefreshToken()));
        }
        params.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        params.add(new BasicNameValuePair("sign", SdkUtils.generateSign(params)));
        return params;
    }

    /**
     * Logged with code 22 and not stored in lastRequest; sends the same parameters as
     * getAdvertise.
     */
    public void getUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ActionManager.getInstance().trackRequest(22);
        SdkRequest request = new SdkRequest(Request.Method.POST,
                SoldaVex.sandboxMode ? "https://api.sdk-service.example:8443/sdk/geturl"
                : "https://api.sdk-service.example/sdk/geturl",
                buildParamsUrl(), listener, errorListener);
        requestQueue.add(request);
    }
}
