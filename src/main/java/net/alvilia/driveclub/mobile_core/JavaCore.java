/*
 * Keeps the signed-in session, the challenge lists, the challenges by ref and the fetched image
 * bytes, and reaches the servers only through the injected providers. A public call builds a Call
 * and send() hands it to the HTTP provider. The response sets the Call's status and body, and the
 * async provider then parses the body and calls complete(), which runs done() only if mGeneration
 * has not moved since the Call was built. done() updates the maps and posts notifications to the
 * observer. Resources are read from the cache provider first and from HTTP otherwise, and their
 * arrival is announced by a notification.
 */
package net.alvilia.driveclub.mobile_core;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The core in Java: the session, telemetry and resources state. It reaches the world only through
 * the providers it is given; every answer is applied on the main thread.
 */
final class JavaCore extends Core {
    /**
     * The core built most recently; it is set only after the saved session has been restored.
     */
    static JavaCore sLast;
    /**
     * Preferences key under which the login answer's JSON is kept; login writes it, and logout or
     * a copy that fails to parse removes it.
     */
    static final String SESSION_KEY = "core_session";
    /**
     * Cache area for fetched resource bytes, keyed by the MD5 digest of the URL; logout deletes
     * it.
     */
    static final String CACHE_ID = "core_resources";

    final CoreConfig mConfig;
    final CoreObserver mObserver;
    final HttpProvider mHttp;
    final CryptoProvider mCrypto;
    final PreferencesProvider mPrefs;
    final CacheProvider mCache;
    final AsyncProvider mAsync;
    /**
     * Only ACTIVE lets refreshChallengeList and refreshChallenge send requests.
     */
    AppState mState;
    /**
     * A non-null mToken means signed in; services() sends it as the X-Session header.
     */
    String mToken, mOnlineId, mClubId;
    /**
     * Each Call copies this when it is built, and logout increments it. A list request built at 0
     * whose answer arrives after a logout sees 0 != 1 and skips done().
     */
    int mGeneration;
    /**
     * One list model per type, created on first request; its keys are also the lists refreshed
     * when the app becomes ACTIVE again.
     */
    final EnumMap<ChallengeListType, JavaModels.ListModel> mLists = new EnumMap<>(ChallengeListType.class);
    final HashMap<String, JavaModels.Challenge> mChallenges = new HashMap<>();
    /**
     * Keyed by the full URL, so the same path on another S3 URL is a separate entry.
     */
    final HashMap<String, byte[]> mResources = new HashMap<>();
    /**
     * mFetching holds URLs whose fetch is under way, so asking again returns null without a second
     * fetch. mFailed holds URLs whose last fetch failed, so each failure is reported once until a
     * fetch succeeds.
     */
    final HashSet<String> mFetching = new HashSet<>(), mFailed = new HashSet<>();
    final SessionImpl mSession = new SessionImpl();
    final TelemetryImpl mTelemetry = new TelemetryImpl();
    final ResourcesImpl mResourcesModel = new ResourcesImpl();

    JavaCore(CoreConfig config, CoreObserver observer, HttpProvider http, CryptoProvider crypto,
             PreferencesProvider prefs, CacheProvider cache, AsyncProvider async, AppState state) {
        mConfig = config;
        mObserver = observer;
        mHttp = http;
        mCrypto = crypto;
        mPrefs = prefs;
        mCache = cache;
        mAsync = async;
        mState = state;
        // A saved copy that is not JSON or lacks session or onlineId throws in signIn and is
        // removed, so the next start does not try it again.
        String saved = prefs.getString(SESSION_KEY);
        if (saved != null) {
            try {
                signIn(new JSONObject(saved));
            } catch (Exception e) {
                prefs.remove(SESSION_KEY);
            }
        }
        sLast = this;
    }

    /**
     * A missing key or a JSON null gives Java null rather than the text "null" that optString
     * returns for a JSON null.
     */
    static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    /**
     * session and onlineId are required, since getString throws without them; clubId may be
     * absent.
     */
    void signIn(JSONObject o) throws Exception {
        mToken = o.getString("session");
        mOnlineId = o.getString("onlineId");
        mClubId = str(o, "clubId");
    }

    /** Posts a notification; Integer values go as INT_ATTR, String values as STRING_ATTR. */
    void post(String name, Object... keysAndValues) {
        // keysAndValues alternates key and value, so its length must be even. Any value that is
        // not an Integer is cast to String, so a null value becomes a STRING_ATTR with a null
        // string.
        HashMap<String, NotificationAttribute> info = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            info.put((String) keysAndValues[i], v instanceof Integer
                    ? new NotificationAttribute(NotificationAttributeType.INT_ATTR, (Integer) v, null)
                    : new NotificationAttribute(NotificationAttributeType.STRING_ATTR, 0, (String) v));
        }
        mObserver.handleNotification(name, info);
    }

    void error(CoreErrorCode code, String description, String reason) {
        // The code travels as its ordinal, and so as an INT_ATTR.
        post(CoreError.CORE_DID_ERROR_NOTIFICATION, CoreError.ERROR_CODE_ATTRIBUTE, code.ordinal(),
                CoreError.ERROR_DESCRIPTION_ATTRIBUTE, description, CoreError.ERROR_REASON_ATTRIBUTE, reason);
    }

    /** One HTTP exchange: the body is parsed in run() off the main thread, done() runs in complete(). */
    abstract class Call extends AsyncExecutable {
        /**
         * The Call is built when its request is made, so this is the generation at send time.
         */
        final int mGen = mGeneration;
        short mStatus;
        byte[] mBody;
        JSONObject mJson;

        boolean ok() {
            // A 2xx answer whose body is not JSON does not count as ok.
            return mStatus >= 200 && mStatus < 300 && mJson != null;
        }

        String reason() {
            // Gives the JSON message when the body parsed (an empty string if it has none), else a
            // status text; a 500 with an HTML body gives "Server answered 500".
            return mJson != null ? mJson.optString("message") : mStatus == -1 ? "No answer from the server" : "Server answered " + mStatus;
        }

        @Override
        public void run() {
            try {
                // An empty body makes the parse throw, leaving mJson null.
                mJson = new JSONObject(new String(mBody, StandardCharsets.UTF_8));
            } catch (Exception e) {
                mJson = null;
            }
        }

        @Override
        public void complete() {
            if (mGen == mGeneration) done();
        }

        abstract void done();
    }

    void send(String method, String url, HashMap<String, String> headers, JSONObject body, final Call call) {
        // Content-Type is added to the caller's own header map before it is passed on.
        headers.put("Content-Type", "application/json");
        // A null body, as for GET, is sent as zero bytes.
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        mHttp.execute(new HttpProviderRequest(method, url, new HashMap<String, String>(), headers, bytes), new HttpProviderHandler() {
            @Override
            public void onResponse(HttpProviderResponse response) {
                call.mStatus = response.getStatus();
                // A null body becomes an empty array so run() can still build a string from it.
                call.mBody = response.getBody() == null ? new byte[0] : response.getBody();
                mAsync.execute(call);
            }
        });
    }

    /** A services call with the session header; dropped while signed out. */
    void services(String method, String path, JSONObject body, Call call) {
        // While signed out the call is dropped: done() never runs and no error is posted.
        if (mToken == null) return;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Session", mToken);
        send(method, mConfig.getServicesUrl() + path, headers, body, call);
    }

    /**
     * Login requests carry no session header. A non-2xx or non-JSON answer, or one without session
     * or onlineId, ends in the catch; a status of -1 is reported as a network error and anything
     * else as an auth error.
     */
    void login(String path, JSONObject body) {
        send("POST", mConfig.getServicesUrl() + path, new HashMap<String, String>(), body, new Call() {
            @Override
            void done() {
                try {
                    if (!ok()) throw new IllegalStateException();
                    signIn(mJson);
                    mPrefs.putString(SESSION_KEY, mJson.toString());
                    post(Session.SESSION_DID_CHANGE_NOTIFICATION);
                } catch (Exception e) {
                    if (mStatus == -1) error(CoreErrorCode.NETWORK_ERROR, "ID_OTGC_NETWORK_FAILED", reason());
                    else error(CoreErrorCode.AUTH_ERROR, "ID_AUTH_FAILED", reason());
                }
            }
        });
    }

    @Override
    public void login(String accessToken) {
        login("/login", new JSONObject(Collections.singletonMap("ticket", accessToken)));
    }

    @Override
    public void fakeLogin(String onlineId) {
        login("/devlogin", new JSONObject(Collections.singletonMap("onlineId", onlineId)));
    }

    @Override
    public void logout() {
        // The generation is raised first so that every call and resource fetch still under way is
        // dropped when it answers.
        mGeneration++;
        mToken = mOnlineId = mClubId = null;
        mPrefs.remove(SESSION_KEY);
        mLists.clear();
        mChallenges.clear();
        mResources.clear();
        mFetching.clear();
        mFailed.clear();
        mCache.deleteCache(CACHE_ID);
        post(Session.SESSION_DID_CHANGE_NOTIFICATION);
    }

    @Override
    public boolean isLoggedIn() {
        return mToken != null;
    }

    @Override
    public Session session() {
        return mSession;
    }

    @Override
    public ResourcesModel resourcesModel() {
        return mResourcesModel;
    }

    @Override
    public void elevateToAppState(AppState appState) {
        // Lists are refreshed only on the change into ACTIVE, so a repeated ACTIVE call does
        // nothing. Each list requested so far is refreshed with its challenges invalidated,
        // iterating over a copy of the keys.
        boolean wasActive = mState == AppState.ACTIVE;
        mState = appState;
        if (!wasActive && appState == AppState.ACTIVE) {
            for (ChallengeListType type : new ArrayList<>(mLists.keySet())) mSession.refreshChallengeList(type, true);
        }
    }

    @Override
    public void demoteToAppState(AppState appState) {
        // Same logic as elevation, so leaving ACTIVE only records the new state.
        elevateToAppState(appState);
    }

    @Override
    public void memoryWarning() {
        // Only the bytes in memory are dropped; the cache provider keeps its copies, so the next
        // request is served from there.
        mResources.clear();
    }

    /** Holds the challenge just received (keeping the list it came with) and tells whether it changed. */
    boolean hold(JSONObject o, ChallengeListType listType) {
        // A null listType keeps the type of the copy already held, which is how ChallengeCall
        // keeps a challenge's list. The result is true only when an earlier copy existed and its
        // JSON text differs, so a first sighting returns false.
        String ref = o.optString("ref");
        JavaModels.Challenge held = mChallenges.get(ref);
        if (held != null && listType == null) listType = held.mListType;
        mChallenges.put(ref, new JavaModels.Challenge(this, o, listType));
        return held != null && !held.mJson.toString().equals(o.toString());
    }

    /** Applies the challenge a services call answered with, or reports the failure. */
    class ChallengeCall extends Call {
        final String mRef;
        final String mFailure;

        ChallengeCall(String ref, String failure) {
            mRef = ref;
            mFailure = failure;
        }

        @Override
        void done() {
            if (ok()) {
                hold(mJson, null);
                post(ChallengeModel.CHALLENGE_DID_CHANGE_NOTIFICATION, ChallengeModel.CHALLENGE_REF_ATTRIBUTE, mRef);
                // An accepted challenge is refreshed into My solo or My club, depending on its
                // type field.
                if (mFailure.equals("ID_ACCEPT_CHALLENGE_FAILED")) {
                    boolean club = "CLUB".equals(mJson.optString("type"));
                    mSession.refreshChallengeList(club ? ChallengeListType.MY_CLUB : ChallengeListType.MY_SOLO, true);
                }
            } else if (mFailure.equals("ID_OTGC_NETWORK_FAILED")) {
                if (mStatus == -1) error(CoreErrorCode.NETWORK_ERROR, mFailure, reason());
            } else {
                error(CoreErrorCode.GENERAL_ERROR, mFailure, reason());
            }
        }
    }

    final class SessionImpl extends Session {
        @Override
        public String onlineId() {
            return mOnlineId;
        }

        @Override
        public void submitFriends(ArrayList<String> onlineIds) {
            // Needs a signed-in online id. The request is authenticated with the facade's basic
            // credentials rather than the session token, and its answer is ignored.
            if (mOnlineId == null) return;
            HashMap<String, String> headers = new HashMap<>();
            String credentials = mConfig.getS2sFacadeUsername() + ":" + mConfig.getS2sFacadePassword();
            headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            JSONObject body = new JSONObject();
            try {
                body.put("onlineId", mOnlineId).put("friends", new JSONArray(onlineIds));
            } catch (Exception e) {
                return;
            }
            send("POST", mConfig.getS2sFacadeUrl() + "/friends", headers, body, new Call() {
                @Override
                void done() {
                }
            });
        }

        @Override
        public ChallengeListModel challengeListModel(ChallengeListType type) {
            JavaModels.ListModel model = mLists.get(type);
            // Created on first request, which also puts the type into the set refreshed on return
            // to ACTIVE.
            if (model == null) mLists.put(type, model = new JavaModels.ListModel(type));
            return model;
        }

        @Override
        public void refreshChallengeList(final ChallengeListType type, final boolean invalidateChallenges) {
            // Sent only while ACTIVE; services() further drops it while signed out.
            if (mState != AppState.ACTIVE) return;
            final JavaModels.ListModel model = (JavaModels.ListModel) challengeListModel(type);
            services("GET", "/lists/" + type.name(), null, new Call() {
                @Override
                void done() {
                    ArrayList<String> refs = new ArrayList<>();
                    ArrayList<String> changed = new ArrayList<>();
                    ModelLoadingStatus status = ModelLoadingStatus.LOADED_OK;
                    // A non-ok answer, or one without a challenges array, gives NOT_FOUND on 404
                    // and otherwise FAILED plus a network error.
                    JSONArray challenges = ok() ? mJson.optJSONArray("challenges") : null;
                    if (challenges != null) {
                        for (int i = 0; i < challenges.length(); i++) {
                            JSONObject o = challenges.optJSONObject(i);
                            String ref = o.optString("ref");
                            refs.add(ref);
                            // A challenge is re-held when the refresh invalidates or when it is
                            // new. Because hold returns false for new refs, only changed existing
                            // ones are listed: with [a, b] where only b's JSON differs, changed is
                            // [b].
                            if ((invalidateChallenges || !mChallenges.containsKey(ref)) && hold(o, type)) changed.add(ref);
                        }
                    } else if (mStatus == 404) {
                        status = ModelLoadingStatus.NOT_FOUND;
                    } else {
                        status = ModelLoadingStatus.FAILED;
                        error(CoreErrorCode.NETWORK_ERROR, "ID_OTGC_NETWORK_FAILED", reason());
                    }
                    // The version is replaced even on failure, then with no refs and the failed
                    // status.
                    model.mVersion = new JavaModels.ListVersion(refs, status);
                    // The list notification goes out first, then one per changed challenge.
                    post(ChallengeListModel.LIST_DID_CHANGE_NOTIFICATION, ChallengeListModel.LIST_TYPE_ATTRIBUTE, type.ordinal());
                    for (String ref : changed) {
                        post(ChallengeModel.CHALLENGE_DID_CHANGE_NOTIFICATION, ChallengeModel.CHALLENGE_REF_ATTRIBUTE, ref);
                    }
                }
            });
        }

        @Override
        public ChallengeModel challengeModel(String ref) {
            return mChallenges.get(ref);
        }

        @Override
        public void refreshChallenge(String ref) {
            // Only while ACTIVE, unlike accept and emoji, which go out in any state.
            if (mState == AppState.ACTIVE) services("GET", "/challenges/" + ref, null, new ChallengeCall(ref, "ID_OTGC_NETWORK_FAILED"));
        }

        @Override
        public void acceptChallenge(String ref) {
            services("POST", "/challenges/" + ref + "/accept", null, new ChallengeCall(ref, "ID_ACCEPT_CHALLENGE_FAILED"));
        }

        @Override
        public void emojiChallenge(String ref, String emoji) {
            JSONObject body = new JSONObject(Collections.singletonMap("emoji", emoji));
            services("POST", "/challenges/" + ref + "/emoji", body, new ChallengeCall(ref, "ID_DEFAULT_ERROR"));
        }

        @Override
        public ChallengeCardModel challengeCardModel(String ref) {
            JavaModels.Challenge challenge = mChallenges.get(ref);
            // A new card is built on each call; null when the ref is not held.
            return challenge == null ? null : new JavaModels.Card(challenge);
        }

        @Override
        public ChallengeScoreListModel challengeScoreListModel(String ref) {
            return new JavaModels.ScoreListModel(JavaCore.this, ref);
        }

        @Override
        public Telemetry telemetry() {
            return mTelemetry;
        }
    }

    final class TelemetryImpl extends Telemetry {
        void event(String event, String value) {
            // Sent only while signed in. The X-Signature header is the HMAC-SHA1 of the exact JSON
            // text, keyed with the API secret.
            if (mOnlineId == null) return;
            JSONObject body = new JSONObject();
            try {
                body.put("gameId", mConfig.getTelemetryGameId()).put("schemaId", mConfig.getTelemetrySchemaId())
                        .put("sessionId", mConfig.getAppSessionId()).put("onlineId", mOnlineId)
                        .put("event", event).put("value", value);
            } catch (Exception e) {
                return;
            }
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Api-Key", mConfig.getTelemetryApiKey());
            headers.put("X-Signature", mCrypto.hmacSha1(body.toString(), mConfig.getTelemetryApiSecret()));
            send("POST", mConfig.getTelemetryUrl() + "/events", headers, body, new Call() {
                @Override
                void done() {
                    // A failed answer is reported as TELEMETRY_ERROR.
                    if (!ok()) error(CoreErrorCode.TELEMETRY_ERROR, "ID_DEFAULT_ERROR", reason());
                }
            });
        }

        @Override
        public void selectedChallengeList(ChallengeListType type) {
            event("selectedChallengeList", type.name());
        }

        @Override
        public void selectedChallenge(String ref) {
            event("selectedChallenge", ref);
        }
    }

    final class ResourcesImpl extends ResourcesModel {
        /** The bytes held for the resource at path, else null after starting one fetch (cache first). */
        byte[] resource(String path, final String notification, final String key, final Object id) {
            final String url = mConfig.getS3Url() + path;
            byte[] bytes = mResources.get(url);
            // Held bytes are returned at once; a URL already being fetched returns null without a
            // second request.
            if (bytes != null || !mFetching.add(url)) return bytes;
            // Copied so that a cache or network answer arriving after a logout changes nothing.
            final int gen = mGeneration;
            final String digest = mCrypto.md5Digest(url);
            mCache.getData(CACHE_ID, digest, new CacheDataHandler() {
                @Override
                public void onData(String cacheId, String cacheKey, byte[] data) {
                    // A cache hit skips the network entirely.
                    if (data != null) {
                        arrived(data);
                        return;
                    }
                    HttpProviderRequest request = new HttpProviderRequest("GET", url, new HashMap<String, String>(), new HashMap<String, String>(), new byte[0]);
                    mHttp.execute(request, new HttpProviderHandler() {
                        @Override
                        public void onResponse(HttpProviderResponse response) {
                            // Only a 200 with a non-empty body counts; it goes into the cache only
                            // if no logout happened meanwhile.
                            if (response.getStatus() == 200 && response.getBody() != null && response.getBody().length > 0) {
                                if (gen == mGeneration) mCache.putData(CACHE_ID, digest, response.getBody());
                                arrived(response.getBody());
                            } else if (gen == mGeneration) {
                                // Clearing the fetch mark lets a later request retry. The error is
                                // posted only when mFailed did not already hold the URL.
                                mFetching.remove(url);
                                if (mFailed.add(url)) {
                                    error(CoreErrorCode.RESOURCE_ERROR, "ID_RESOURCE_FETCH_FAILED", "Could not fetch " + url + " (" + response.getStatus() + ")");
                                }
                            }
                        }
                    });
                }

                void arrived(byte[] data) {
                    if (gen != mGeneration) return;
                    mFetching.remove(url);
                    mFailed.remove(url);
                    mResources.put(url, data);
                    // The notification carries id under key, so a caller can redisplay the
                    // matching image.
                    post(notification, key, id);
                }
            });
            return null;
        }

        @Override
        public byte[] accountAvatar(String onlineId) {
            return resource("/avatars/" + onlineId + ".png", ACCOUNT_AVATAR_DID_CHANGE_NOTIFICATION, ONLINE_ID_ATTRIBUTE, onlineId);
        }

        @Override
        public byte[] clubAvatar(String clubAvatarId) {
            return resource("/clubs/" + clubAvatarId + ".png", CLUB_AVATAR_DID_CHANGE_NOTIFICATION, CLUB_AVATAR_ID_ATTRIBUTE, clubAvatarId);
        }

        @Override
        public byte[] trackIcon(int track) {
            // The track id is passed as an Integer, so TRACK_ID_ATTRIBUTE goes out as an INT_ATTR.
            return resource("/tracks/" + track + "/icon.png", TRACK_ICON_DID_CHANGE_NOTIFICATION, TRACK_ID_ATTRIBUTE, track);
        }

        @Override
        public byte[] trackBackground(int track) {
            return resource("/tracks/" + track + "/background.png", TRACK_BACKGROUND_DID_CHANGE_NOTIFICATION, TRACK_ID_ATTRIBUTE, track);
        }
    }
}
