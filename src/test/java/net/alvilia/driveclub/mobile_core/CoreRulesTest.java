/*
 * Drives Core end to end through in-memory fakes: an HTTP provider that answers from mServer,
 * preferences kept in mPrefs, a cache kept in mCache, crypto with fixed outputs and an async
 * provider that runs work inline. The fakes keep their state in the test's fields, so several Core
 * instances built in one test share the stored session, cache and request log; that is how a
 * restart or a second user is staged. Each notification is flattened into a string in mPosted and
 * compared with expected strings, errors built by error(). Tests seed mServer first, then build or
 * sign in a Core, then drive refreshes and read the models.
 */
package net.alvilia.driveclub.mobile_core;

import static net.alvilia.driveclub.mobile_core.ChallengeListType.*;
import static net.alvilia.driveclub.mobile_core.ModelLoadingStatus.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;

/** The core's rules, driven through small synchronous providers and a server held in a map. */
public class CoreRulesTest {
    /** "METHOD path" to an answer body (status 200) or an Integer status; anything else gets no answer. */
    final HashMap<String, Object> mServer = new HashMap<>();
    /**
     * Every request the HTTP fake receives, in order; tests count it to prove a call sent nothing,
     * or index into it (index 0 is the sign-in).
     */
    final ArrayList<HttpProviderRequest> mRequests = new ArrayList<>();
    /**
     * Responses deferred while mHold is true; a test runs one to finish a pending request at a
     * chosen moment.
     */
    final ArrayList<Runnable> mHeld = new ArrayList<>();
    /**
     * Backs the preferences provider for every Core in the test, so a newly built Core reads the
     * session an earlier one stored.
     */
    final HashMap<String, String> mPrefs = new HashMap<>();
    /**
     * Keyed by cache key alone; the cache id is ignored both here and in deleteCache.
     */
    final HashMap<String, byte[]> mCache = new HashMap<>();
    /**
     * Each notification as its name followed by its attributes in sorted key order, e.g.
     * "track_icon_did_change_notification{track_id_attribute=3}".
     */
    final ArrayList<String> mPosted = new ArrayList<>();
    boolean mHold;

    /**
     * Builds a Core with this test's fakes, starting in the given app state.
     */
    Core core(AppState state) {
        CoreConfig config = new CoreConfig("b", "n", "1", "app-session", "d", PlatformType.ANDROID_PLATFORM, "s", "v", "h", "tz",
                "http://x/services", "http://x/s3", "http://x/s2s", "u", "p", "http://x/telemetry", "g", "k", "secret", "schema");
        return Core.newCore(config, new CoreObserver() {
            public void handleNotification(String name, HashMap<String, NotificationAttribute> info) {
                TreeMap<String, Object> values = new TreeMap<>();
                for (String key : info.keySet()) {
                    NotificationAttribute a = info.get(key);
                    // The reason attribute is dropped, so an error notification compares only its
                    // code and description; the TreeMap puts error_code_attribute before
                    // error_description_attribute, matching the order error() writes.
                    if (!key.equals(CoreError.ERROR_REASON_ATTRIBUTE)) values.put(key, a.getType() == NotificationAttributeType.INT_ATTR ? (Object) a.getIntValue() : a.getStringValue());
                }
                mPosted.add(name + values);
            }
        }, new HttpProvider() {
            public void execute(HttpProviderRequest request, HttpProviderHandler handler) {
                mRequests.add(request);
                Object answer = mServer.get(request.getMethod() + " " + request.getUrl().substring(8));
                // An Integer entry is sent as that status, a missing entry as -1, any other entry
                // as a 200 with that entry as the body.
                short status = (short) (answer instanceof Integer ? (Integer) answer : answer == null ? -1 : 200);
                // Fixtures write JSON with single quotes inside Java strings; they become double
                // quotes here. Any non-200 answer has an empty body.
                byte[] body = status == 200 ? answer.toString().replace('\'', '"').getBytes() : new byte[0];
                Runnable respond = () -> handler.onResponse(new HttpProviderResponse(status, new HashMap<String, String>(), body, true));
                // While mHold is set the request stays pending until the test runs the held
                // Runnable.
                if (mHold) mHeld.add(respond);
                else respond.run();
            }
        }, new CryptoProvider() {
            public String hmacSha1(String data, String key) { return "sig"; }
            public String md5Digest(String data) { return "md5 " + data; }
        }, new PreferencesProvider() {
            public String getString(String key) { return mPrefs.get(key); }
            public void putString(String key, String value) { mPrefs.put(key, value); }
            public void remove(String key) { mPrefs.remove(key); }
        }, new CacheProvider() {
            // Clears every entry whatever the id, so logout is seen as an empty mCache.
            public void deleteCache(String id) { mCache.clear(); }
            public void putData(String id, String key, byte[] data) { mCache.put(key, data); }
            // Answers synchronously, with null for a key that was never stored.
            public void getData(String id, String key, CacheDataHandler handler) { handler.onData(id, key, mCache.get(key)); }
        }, new AsyncProvider() {
            // Runs and completes each job on the calling thread, so core work has finished when
            // the call that started it returns and assertions can follow at once.
            public void execute(AsyncExecutable executable) { executable.run(); executable.complete(); }
        }, state);
    }

    /**
     * clubId goes into the JSON unquoted: "null" gives a JSON null, "'club-1'" a string. The
     * session token is "t-" plus the online id, which is checked later in the X-Session header.
     */
    Core signedIn(String onlineId, String clubId, AppState state) {
        mServer.put("POST /services/devlogin", "{'session':'t-" + onlineId + "','onlineId':'" + onlineId + "','clubId':" + clubId + "}");
        Core core = core(state);
        core.fakeLogin(onlineId);
        return core;
    }

    /**
     * more is appended raw and starts with a comma; it may repeat a key, as r3 does with 'expiry'.
     */
    static String challenge(String ref, String type, String mode, String more) {
        return "{'ref':'" + ref + "','type':'" + type + "','mode':'" + mode + "','category':'NORMAL','expiry':4000000000" + more + "}";
    }

    void list(ChallengeListType type, String... challenges) {
        mServer.put("GET /services/lists/" + type, "{'listType':'" + type + "','challenges':[" + String.join(",", challenges) + "]}");
    }

    /**
     * Uses the enum ordinal, the same int the core posts as error_code_attribute.
     */
    static String error(CoreErrorCode code, String description) {
        return "core_did_error_notification{error_code_attribute=" + code.ordinal() + ", error_description_attribute=" + description + "}";
    }

    @Test
    public void sessionIsKeptAcrossARestartAndDroppedAtLogout() {
        // Only the sign-in's session change is posted.
        Core first = signedIn("alice", "null", AppState.ACTIVE);
        assertEquals(Arrays.asList("session_did_change_notification{}"), mPosted);
        // A new Core with the same mPrefs is logged in with no login request, having read the
        // stored session.
        Core restarted = core(AppState.ACTIVE);
        assertTrue(restarted.isLoggedIn());
        assertEquals("alice", restarted.session().onlineId());
        // Request 1 follows the dev-login at index 0 and must carry the stored token.
        restarted.session().refreshChallengeList(MY_SOLO, true);
        assertEquals("t-alice", mRequests.get(1).getHeaders().get("X-Session"));
        // Seeded so that the cache clear done by logout can be seen.
        mCache.put("k", new byte[1]);
        restarted.logout();
        assertFalse(restarted.isLoggedIn());
        assertTrue(mCache.isEmpty());
        // A Core built after logout is logged out too, so logout also cleared the stored session.
        assertFalse(core(AppState.ACTIVE).isLoggedIn());
        // Once logged out a refresh sends nothing: the count stays at 2.
        restarted.session().refreshChallengeList(MY_SOLO, true);
        assertEquals(2, mRequests.size());
        // A 401 must give AUTH_ERROR; once the entry is removed the fake answers -1, which must
        // give NETWORK_ERROR.
        mServer.put("POST /services/login", 401);
        first.login("refused");
        mServer.remove("POST /services/login");
        first.login("unanswered");
        assertEquals(Arrays.asList(error(CoreErrorCode.AUTH_ERROR, "ID_AUTH_FAILED"), error(CoreErrorCode.NETWORK_ERROR, "ID_OTGC_NETWORK_FAILED")),
                mPosted.subList(mPosted.size() - 2, mPosted.size()));
    }

    @Test
    public void cardStatusRanksAndAttributesFollowTheBoardAndTheUser() {
        // r1's RACE scores are times, lower is better: bob and carol tie at 80000 and share rank
        // 1, alice's 81000 is rank 3 (two ahead of her) and dave's 90000 rank 4. Tied entries keep
        // server order, bob before carol. r3 appends 'expiry':1000 after the default and is
        // expected to be EXPIRED.
        list(MY_SOLO,
                challenge("r1", "ACCOUNT", "RACE", ",'sentTo':['alice'],'laps':3,'opponents':null,'difficulty':'SEMI_PRO','cloudCover':'CLEAR','scores':["
                        + "{'account':'alice','score':81000},{'account':'bob','score':80000,'emoji':'x'},{'account':'dave','score':90000},{'account':'carol','score':80000}]"),
                challenge("r2", "ACCOUNT", "DRIFT", ",'takenUpBy':['alice'],'scores':[{'account':'bob','score':800},{'account':'alice','score':900}]"),
                challenge("r3", "ACCOUNT", "SKILL", ",'sentTo':['alice'],'expiry':1000"),
                challenge("r4", "CLUB", "SPRINT", ",'takenUpBy':['club-1'],'scores':[{'club':'club-1','name':'Owls','avatarId':'owls','score':70000}]"));
        Session session = signedIn("alice", "'club-1'", AppState.ACTIVE).session();
        session.refreshChallengeList(MY_SOLO, false);
        ChallengeScoreListModelVersion board = session.challengeScoreListModel("r1").currentVersion();
        String ranks = "";
        for (int i = 0; i < board.size(); i++) ranks += board.itemAtIndex(i).getName() + board.itemAtIndex(i).getRank() + " ";
        assertEquals("bob1 carol1 alice3 dave4 ", ranks);
        ChallengeCardModel card = session.challengeCardModel("r1");
        // The user's own score leads even when behind. alice has no emoji, so she is given the
        // auto emoji that emojiChars() must contain.
        Score mine = card.leadingScore();
        assertEquals(Arrays.asList("alice", "\uD83D\uDE10", true, true, true, ScoreType.TIME), Arrays.asList(mine.getName(), mine.getEmoji(), mine.getMe(), mine.getEmojiable(), mine.getAutoEmoji(), mine.getType()));
        assertEquals(Arrays.asList("bob", "x", false), Arrays.asList(card.trailingScore().getName(), card.trailingScore().getEmoji(), card.trailingScore().getEmojiable()));
        // 81000 - 80000 = 1000; a larger time is worse, so the delta is not positive.
        assertEquals(Arrays.asList(1000, false), Arrays.asList(card.delta().getDelta(), card.delta().getPositive()));
        ScoreDelta points = session.challengeCardModel("r2").delta();
        // DRIFT scores are points: alice's 900 minus bob's 800 is 100, and more is better, so the
        // delta is positive.
        assertEquals(Arrays.asList(100, ScoreType.POINTS, true), Arrays.asList(points.getDelta(), points.getType(), points.getPositive()));
        ChallengeModel r1 = session.challengeModel("r1");
        assertEquals("ID_SOLO_RACE_CHALLENGE", r1.typeModeDesc());
        // r1's null opponents yield no attribute; the others follow the order LAPS, DIFFICULTY,
        // CLOUD_COVER.
        assertEquals(Arrays.asList(ChallengeAttribute.LAPS, ChallengeAttribute.DIFFICULTY, ChallengeAttribute.CLOUD_COVER), r1.attributes());
        assertEquals("ID_CLUB_SPRINT_CHALLENGE", session.challengeModel("r4").typeModeDesc());
        Score club = session.challengeCardModel("r4").leadingScore();
        assertEquals(Arrays.asList("Owls", "owls", ChallengeType.CLUB), Arrays.asList(club.getName(), club.getClubAvatarId(), club.getScoreChallengeType()));
        // r4 has a single score, so there is nothing to compare and the delta is null.
        assertNull(session.challengeCardModel("r4").delta());
        String statuses = "";
        for (String ref : new String[] {"r1", "r2", "r3", "r4"}) statuses += session.challengeModel(ref).userStatus() + " " + session.challengeCardModel(ref).acceptable() + " ";
        // sentTo the user gives RECEIVED and acceptable; takenUpBy the user, or by the user's club
        // as in r4, gives ONGOING; a past expiry gives EXPIRED even though r3 was sent to the
        // user.
        assertEquals("RECEIVED true ONGOING false EXPIRED false ONGOING false ", statuses);
        // A past expiry gives 0, not a negative duration.
        assertEquals(Integer.valueOf(0), session.challengeModel("r3").expiryDuration());
        // bob has no club, so club-1's challenge is neither his status nor his score.
        Session clubless = signedIn("bob", "null", AppState.ACTIVE).session();
        clubless.refreshChallengeList(MY_SOLO, true);
        assertEquals(ChallengeUserStatus.NONE, clubless.challengeModel("r4").userStatus());
        assertFalse(clubless.challengeScoreListModel("r4").currentVersion().itemAtIndex(0).getMe());
    }

    @Test
    public void listVersionsDiffAndNoRefreshBelowActive() {
        // Starts INACTIVE, where refreshes must not reach the server.
        Core core = signedIn("alice", "null", AppState.INACTIVE);
        String a = challenge("a", "ACCOUNT", "RACE", ""), b = challenge("b", "ACCOUNT", "RACE", ""), c = challenge("c", "ACCOUNT", "RACE", "");
        list(COMMUNITY_SOLO, a, b, c, challenge("d", "ACCOUNT", "RACE", ""));
        ChallengeListModel model = core.session().challengeListModel(COMMUNITY_SOLO);
        core.session().refreshChallengeList(COMMUNITY_SOLO, true);
        // Only the dev-login went out; the refresh was not sent.
        assertEquals(1, mRequests.size());
        assertEquals(NOT_LOADED, model.currentVersion().loadingStatus());
        // Moving to ACTIVE carries out the pending refresh.
        core.elevateToAppState(AppState.ACTIVE);
        ChallengeListModelVersion older = model.currentVersion();
        assertEquals(Arrays.asList(LOADED_OK, 4, "d", true), Arrays.asList(older.loadingStatus(), older.size(), older.itemAtIndex(3), older.containsItem("a")));
        assertEquals("list_did_change_notification{list_type_attribute=2}", mPosted.get(mPosted.size() - 1));
        // Old order a0 b1 c2 d3, new order a0 c1 e2 b3: d is deleted at old index 3, e inserted at
        // new index 2, c moves 2→1 and b 1→3. b also changes mode from RACE to DRIFT.
        list(COMMUNITY_SOLO, a, c, challenge("e", "ACCOUNT", "RACE", ""), challenge("b", "ACCOUNT", "DRIFT", ""));
        // Cleared so that only this refresh's notifications are compared.
        mPosted.clear();
        core.session().refreshChallengeList(COMMUNITY_SOLO, true);
        ListModelDiff diff = model.currentVersion().diffFromVersion(older);
        assertEquals(Arrays.asList(3), diff.getDeletedIndexes());
        assertEquals(Arrays.asList(2), diff.getInsertedIndexes());
        assertEquals("[IndexMove{mFromIndex=2,mToIndex=1}, IndexMove{mFromIndex=1,mToIndex=3}]", diff.getMovedIndexes().toString());
        // b's change of mode is reported as a challenge change on top of the list change.
        assertEquals(Arrays.asList("list_did_change_notification{list_type_attribute=2}", "challenge_did_change_notification{challenge_ref_attribute=b}"), mPosted);
        // A 404 must give NOT_FOUND; EVOLUTION has no entry, so its unanswered request gives
        // FAILED and a network error.
        mServer.put("GET /services/lists/MY_CLUB", 404);
        core.session().refreshChallengeList(MY_CLUB, true);
        core.session().refreshChallengeList(EVOLUTION, true);
        assertEquals(NOT_FOUND, core.session().challengeListModel(MY_CLUB).currentVersion().loadingStatus());
        assertEquals(FAILED, core.session().challengeListModel(EVOLUTION).currentVersion().loadingStatus());
        assertTrue(mPosted.contains(error(CoreErrorCode.NETWORK_ERROR, "ID_OTGC_NETWORK_FAILED")));
        // In BACKGROUND neither a list refresh nor a single-challenge refresh sends a request.
        core.demoteToAppState(AppState.BACKGROUND);
        int before = mRequests.size();
        core.session().refreshChallengeList(COMMUNITY_SOLO, true);
        core.session().refreshChallenge("a");
        assertEquals(before, mRequests.size());
    }

    @Test
    public void descriptionsGiveTheStringKeys() {
        String club = ChallengeListModel.emptyListMessageDesc(MY_CLUB, NOT_FOUND);
        assertEquals("ID_JOIN_A_CLUB_TO_SEE_CHALLENGES", ChallengeListModel.emptyListMessageDesc(COMMUNITY_CLUB, NOT_FOUND));
        assertEquals(Arrays.asList("ID_OTGC_NETWORK_FAILED", "ID_JOIN_A_CLUB_TO_SEE_CHALLENGES", "ID_MY_CHALLENGES_EMPTY_ACTION", "ID_COMMUNITY_CHALLENGES_EMPTY"),
                Arrays.asList(ChallengeListModel.emptyListMessageDesc(EVOLUTION, FAILED), club,
                        ChallengeListModel.emptyListMessageDesc(MY_CLUB, LOADED_OK), ChallengeListModel.emptyListMessageDesc(EVOLUTION, LOADED_OK)));
        // The not-found message for a non-club list differs from the club one and is the same for
        // MY_SOLO and EVOLUTION.
        String other = ChallengeListModel.emptyListMessageDesc(MY_SOLO, NOT_FOUND);
        assertTrue(other.endsWith("_TO_SEE_CHALLENGES") && !other.equals(club) && other.equals(ChallengeListModel.emptyListMessageDesc(EVOLUTION, NOT_FOUND)));
        assertEquals(Arrays.asList("ID_COMMUNITY_CLUB_CHALLENGES", "ID_TIME_OF_DAY", "ID_SEMI_PRO", "ID_OVERCAST", "ID_DYNAMIC"),
                Arrays.asList(ChallengeListModel.listTypeDesc(COMMUNITY_CLUB), ChallengeModel.attributeDesc(ChallengeAttribute.TIME_OF_DAY),
                        ChallengeModel.difficultyDesc(EventDifficulty.SEMI_PRO), ChallengeModel.cloudCoverDesc(EventCloudCover.OVERCAST),
                        ChallengeModel.precipitationDesc(EventPrecipitation.DYNAMIC)));
        assertTrue(Core.emojiChars().contains("\uD83D\uDE10"));
    }

    @Test
    public void oneResourceFetchAtATimeAndItsError() {
        // Not signed in, so no session notification comes before the resource error.
        Core core = core(AppState.ACTIVE);
        ResourcesModel resources = core.resourcesModel();
        mHold = true;
        // The first call returns null and starts a fetch; the second, made while it is pending,
        // must not start another, so one response is held.
        assertNull(resources.accountAvatar("bob"));
        assertNull(resources.accountAvatar("bob"));
        assertEquals(1, mHeld.size());
        // No server entry, so the fetch fails with status -1.
        mHeld.remove(0).run();
        // After a failure a new call starts a fresh fetch, which fails too; the test still expects
        // a single resource error notification.
        resources.accountAvatar("bob");
        mHeld.remove(0).run();
        assertEquals(Arrays.asList(error(CoreErrorCode.RESOURCE_ERROR, "ID_RESOURCE_FETCH_FAILED")), mPosted);
        mHold = false;
        mServer.put("GET /s3/tracks/3/icon.png", "png");
        // First call starts the fetch and returns null; with mHold off the response is already in
        // by the second call.
        assertNull(resources.trackIcon(3));
        assertEquals("png", new String(resources.trackIcon(3)));
        assertEquals("png", new String(mCache.get("md5 http://x/s3/tracks/3/icon.png")));
        assertEquals("track_icon_did_change_notification{track_id_attribute=3}", mPosted.get(1));
        // Drops the icons held in memory; the next call returns null again but reads mCache rather
        // than the server, so the request count stays the same and the call after it has the
        // bytes.
        core.memoryWarning();
        int before = mRequests.size();
        assertNull(resources.trackIcon(3));
        assertEquals(before, mRequests.size());
        assertEquals("png", new String(resources.trackIcon(3)));
    }
}
