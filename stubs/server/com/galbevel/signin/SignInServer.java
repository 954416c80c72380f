// Stand-in for the sign-in servers: the passport API (RetrofitManager.BASE_HOST_URL) and the channel login (CONFIG_V4_LOGIN_URL).
package com.galbevel.signin;

import com.galbevel.gamesdk.common.GiantConsts.Url;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Accounts live in memory. Point RetrofitManager.BASE_HOST_URL at url("/v2/") and CONFIG_V4_LOGIN_URL at
 * url("/service/v2/login/"). Each login issues a new auth code (header Set-Authentication) and token; only an
 * account's latest auth code is accepted in the Authentication header.
 */
public class SignInServer extends Dispatcher implements Closeable {

    /**
     * The constructor makes this object the server's dispatcher, so every request it receives is
     * answered by dispatch below.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Unseeded, so SMS codes and captcha answers differ from run to run; a test reads them back
     * through smsCode and captchaAnswer.
     */
    private final Random random = new Random();
    /** uid -> the "account" object the SDK reads: uid, view_name, mobile, type, account */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /**
     * uid to password, only for accounts made by addPassport or turned into passport accounts by
     * the bind-passport route; passportLogin refuses any account without an entry, so guest and
     * mobile accounts cannot log in by password.
     */
    private final Map<String, String> passwords = new HashMap<>();
    /** every auth code issued -> uid, and uid -> its latest one */
    private final Map<String, String> authOwners = new HashMap<>();
    /**
     * authorized compares against this, so a new login for a uid makes its earlier auth codes
     * fail, while authOwners still maps them so the 401 body can name the account's mobile.
     */
    private final Map<String, String> latestAuth = new HashMap<>();
    /**
     * token to uid; every token issued stays here, so convert accepts any of them, not just the
     * latest.
     */
    private final Map<String, String> tokenOwners = new HashMap<>();
    /**
     * mobile to the last code sent; a new send replaces the old code and smsOk removes a code once
     * it is used.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * captcha id to answer for every captcha served; passportLogin removes an id as soon as it is
     * named, so each id works once.
     */
    private final Map<String, String> captchas = new HashMap<>();
    /**
     * uid to the key from the mobile-key route, needed by the change-mobile route and dropped
     * after a successful change.
     */
    private final Map<String, String> mobileKeys = new HashMap<>();
    /** uids whose last passport login failed: the next one needs an image captcha */
    private final Set<String> captchaRequired = new HashSet<>();
    private String captchaAnswer;

    /**
     * The dispatcher is set before start, so no request can reach the server before this object is
     * answering.
     */
    public SignInServer() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Accounts, codes and tokens live only in this object, so they are gone once the server is
     * shut down.
     */
    public void close() throws IOException {
        server.shutdown();
    }

    /** The last SMS code "sent" to the mobile. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The answer to the last image captcha served. */
    public synchronized String captchaAnswer() {
        return captchaAnswer;
    }

    /** Adds a passport account (type 1); mobile may be null. Returns its uid. */
    public synchronized String addPassport(String account, String password, String mobile) throws Exception {
        // Names are not checked for duplicates; find returns the first account with a name, so a
        // later account with the same name cannot be found by it.
        String uid = create(account, 1, mobile);
        passwords.put(uid, password);
        return uid;
    }

    /**
     * Synchronized, so requests are handled one at a time over the shared maps. The channel login
     * is answered first and needs no auth, the guest, passport, SMS, mobile and captcha routes
     * come next and need none either, and every other path needs a current auth code.
     */
    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            // Prefixing a dummy URL lets HttpUrl decode the url-encoded form body as query
            // parameters, so a body such as account=a&password=b reads like the query of a GET.
            HttpUrl params = "POST".equals(request.getMethod())
                    ? HttpUrl.get("http://form/?" + request.getBody().readUtf8()) : request.getRequestUrl();
            String path = request.getRequestUrl().encodedPath();
            // The result of the channel login always comes back as 200; whether the token was good
            // is in the body's code field.
            if (path.equals("/service/v2/login/")) {
                return json(200, convert(params.queryParameter("openid"), params.queryParameter("token")));
            }
            String auth = request.getHeader("Authentication");
            JSONObject acc = authorized(auth);
            String mobile = params.queryParameter("mobile");
            String code = params.queryParameter("code");
            // The first four characters are cut whatever they are, and a path shorter than that
            // throws, which ends in the 500 answer below.
            switch (path.substring("/v2/".length())) {
                case Url.REQ_URL_POST_GUEST_LOGIN:
                    JSONObject guest = find(params.queryParameter("account"));
                    // A guest name is reused only when it names an existing type 0 account;
                    // otherwise a new guest is made, e.g. guest10001 when no accounts exist yet.
                    return login(guest != null && guest.getInt("type") == 0 ? guest : accounts.get(create(null, 0, null)), false);
                case Url.REQ_URL_POST_PASSPORT_LOGIN:
                    return passportLogin(params);
                case Url.REQ_URL_GET_MOBILE_ACCOUNTS:
                    return json(200, byMobile(mobile));
                case Url.REQ_URL_POST_SMS:
                    return sendSms(mobile);
                case Url.REQ_URL_POST_MOBILE_LOGIN:
                    // The code is used up by a successful check; the login goes to the first
                    // account bound to the mobile in creation order, or else to a new type 2
                    // account named after the mobile.
                    if (!smsOk(mobile, code)) {
                        return detail(400, "验证码错误");
                    }
                    JSONArray owned = byMobile(mobile);
                    return login(owned.length() > 0 ? owned.getJSONObject(0) : accounts.get(create(mobile, 2, mobile)), false);
                case Url.REQ_URL_POST_IMAGE_CAPTCHAS:
                    return imageCaptcha();
                default:
                    break;
            }
            // Any route not matched above, including unknown paths, gets 401 without a current
            // auth code. A code that was issued but replaced by a later login also adds its
            // account's mobile, an empty string when none is bound.
            if (acc == null) {
                String uid = auth == null ? null : authOwners.get(auth);
                JSONObject body = new JSONObject().put("detail", "登录已失效，请重新验证");
                if (uid != null) {
                    body.put("extra", new JSONObject().put("phonenum", accounts.get(uid).optString("mobile")));
                }
                return json(401, body);
            }
            String uid = acc.getString("uid");
            switch (path.substring("/v2/".length())) {
                case Url.REQ_URL_POST_AUTO_LOGIN:
                    // Even a successful auto login issues a new auth code, so the one just sent
                    // stops working.
                    return login(acc, false);
                case Url.REQ_URL_POST_AUTH:
                case Url.REQ_URL_POST_REAUTH:
                    // Any value of channel_login, even an empty one, adds channel_info to the
                    // answer.
                    return login(acc, params.queryParameter("channel_login") != null);
                case Url.REQ_URL_POST_SMS_BOUND_MOBILE:
                    // With no bound mobile optString gives null, so sendSms answers 400.
                    return sendSms(acc.optString("mobile", null));
                case Url.REQ_URL_POST_BIND_MOBILE:
                    if (!smsOk(mobile, code)) {
                        return detail(400, "验证码错误");
                    }
                    // A guest (type 0) becomes type 2 on binding; other accounts keep their type.
                    acc.put("mobile", mobile).put("type", acc.getInt("type") == 0 ? 2 : acc.getInt("type"));
                    return login(acc, false);
                case Url.REQ_URL_POST_MOBILE_KEY:
                    if (!smsOk(acc.optString("mobile"), code)) {
                        return detail(400, "验证码错误");
                    }
                    mobileKeys.put(uid, UUID.randomUUID().toString());
                    return json(200, new JSONObject().put("change_mobile_key", mobileKeys.get(uid)));
                case Url.REQ_URL_POST_CHANGE_MOBILE:
                    // The key is checked first, so the SMS code is only used up when the key
                    // matches.
                    if (!params.queryParameter("change_mobile_key").equals(mobileKeys.get(uid)) || !smsOk(mobile, code)) {
                        return detail(400, "验证码错误");
                    }
                    mobileKeys.remove(uid);
                    acc.put("mobile", mobile);
                    return login(acc, false);
                case Url.REQ_URL_POST_BIND_PASSPORT:
                    String name = params.queryParameter("account");
                    // Only a guest may bind, and a name already used by any account's name or
                    // bound mobile is refused.
                    if (acc.getInt("type") != 0 || find(name) != null) {
                        return detail(400, "账号已存在");
                    }
                    acc.put("account", name).put("view_name", name).put("type", 1);
                    passwords.put(uid, params.queryParameter("password"));
                    // the guest became a passport account: its channel login comes back with the answer
                    return login(acc, true);
                default:
                    return detail(404, "Not Found");
            }
        } catch (Exception e) {
            // Any exception, such as a missing field in a JSON object, becomes a 500 whose body is
            // the exception text.
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    /**
     * Order matters: an unknown account gets 401, then the named captcha is used up, then a
     * required captcha must match, ignoring case, before the password is checked. For example, one
     * wrong password makes even the right one get 403 until a fresh captcha id and its answer are
     * sent along.
     */
    private MockResponse passportLogin(HttpUrl params) throws Exception {
        JSONObject acc = find(params.queryParameter("account"));
        if (acc == null || !passwords.containsKey(acc.getString("uid"))) {
            return detail(401, "账号或密码错误");
        }
        String uid = acc.getString("uid");
        String answer = captchas.remove(params.queryParameter("captcha_id"));
        if (captchaRequired.contains(uid) && (answer == null || !answer.equalsIgnoreCase(params.queryParameter("captcha")))) {
            return json(403, new JSONObject().put("captcha_required", true).put("detail", "请输入图片验证码"));
        }
        if (!passwords.get(uid).equals(params.queryParameter("password"))) {
            captchaRequired.add(uid);
            return detail(401, "账号或密码错误");
        }
        captchaRequired.remove(uid);
        return login(acc, false);
    }

    /**
     * Codes run from 100000 to 999999; lock_time is only reported, and this server does not refuse
     * a second send within it.
     */
    private MockResponse sendSms(String mobile) throws Exception {
        if (mobile == null) {
            return detail(400, "请先绑定手机");
        }
        smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return json(200, new JSONObject().put("lock_time", 60));
    }

    private MockResponse imageCaptcha() throws Exception {
        String id = UUID.randomUUID().toString();
        // four lowercase letters or digits
        captchaAnswer = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36);
        captchas.put(id, captchaAnswer);
        // The answer is drawn on an 80 by 30 PNG that is sent as a base64 data URI, together with
        // the id and the MD5 of id plus answer.
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.drawString(captchaAnswer, 20, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return json(200, new JSONObject().put("captcha_id", id).put("valid_hash", md5(id + captchaAnswer))
                .put("image_data", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    /** The channel login: code 0 for a token this server issued to that openid. */
    private JSONObject convert(String openid, String token) throws Exception {
        // openid is a uid here; every valid call returns a new channel token signed with the MD5
        // of openid plus that token.
        if (token == null || !tokenOwners.containsKey(token) || !tokenOwners.get(token).equals(openid)) {
            return new JSONObject().put("code", 1).put("message", "token 无效");
        }
        String channelToken = UUID.randomUUID().toString();
        return new JSONObject().put("code", 0).put("token", channelToken).put("sign", md5(openid + channelToken))
                .put("entity", new JSONObject().put("openid", openid).put("account", accounts.get(openid).getString("account")));
    }

    /**
     * Every login issues a new auth code and token; the new code replaces the uid's latest, and
     * channel_info always carries code 0 because its token was registered just before.
     */
    private MockResponse login(JSONObject acc, boolean channelLogin) throws Exception {
        String uid = acc.getString("uid");
        String auth = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        authOwners.put(auth, uid);
        latestAuth.put(uid, auth);
        tokenOwners.put(token, uid);
        JSONObject body = new JSONObject().put("account", acc).put("token", token);
        if (channelLogin) {
            body.put("channel_info", convert(uid, token));
        }
        return json(200, body).setHeader("Set-Authentication", auth);
    }

    /**
     * uids are 10001 plus the number of accounts and nothing is ever removed, so the third account
     * gets 10003. A null mobile leaves the account with no mobile field, since org.json drops a
     * key whose value is null.
     */
    private String create(String account, int type, String mobile) throws Exception {
        String uid = String.valueOf(10001 + accounts.size());
        String name = account != null ? account : "guest" + uid;
        accounts.put(uid, new JSONObject().put("uid", uid).put("account", name).put("view_name", name)
                .put("type", type).put("mobile", mobile));
        return uid;
    }

    /** By account name or bound mobile. */
    private JSONObject find(String name) {
        // The first match in creation order wins, by account name or by bound mobile; a null name
        // matches nothing.
        for (JSONObject account : accounts.values()) {
            if (name != null && (name.equals(account.opt("account")) || name.equals(account.opt("mobile")))) {
                return account;
            }
        }
        return null;
    }

    /**
     * A null mobile or one bound to no account gives an empty array.
     */
    private JSONArray byMobile(String mobile) {
        JSONArray list = new JSONArray();
        for (JSONObject account : accounts.values()) {
            if (account.opt("mobile") != null && account.opt("mobile").equals(mobile)) {
                list.put(account);
            }
        }
        return list;
    }

    /**
     * A code is accepted only while it is its uid's latest: after two logins the first code gets
     * null here and the second gets the account.
     */
    private JSONObject authorized(String auth) {
        String uid = auth == null ? null : authOwners.get(auth);
        return uid != null && auth.equals(latestAuth.get(uid)) ? accounts.get(uid) : null;
    }

    /** An SMS code is good once. */
    private boolean smsOk(String mobile, String code) {
        // Map.remove with a value removes only on a match, so a wrong code leaves the stored one
        // usable, and a right one works a single time.
        return code != null && smsCodes.remove(mobile, code);
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // The positive BigInteger and %032x keep leading zero bytes as 0 digits, so the hash is
        // always 32 lowercase hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static MockResponse detail(int status, String detail) throws Exception {
        return json(status, new JSONObject().put("detail", detail));
    }

    /**
     * body is a JSONObject or JSONArray, and its toString gives the JSON text.
     */
    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
