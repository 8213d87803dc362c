/*
 * Implements the core's list, challenge, card and score-list models in Java, each backed either by
 * a list of refs or by a challenge's JSON object. ListModel holds the current ListVersion for one
 * list type, and ListVersion is a snapshot of refs plus a loading status that can describe its
 * changes from an older snapshot. Challenge reads every field from its JSON on each call and
 * judges user status and "me" flags against the core's mOnlineId and mClubId as they are at that
 * moment. Card and ScoreListModel both build on Challenge.board(). Card picks its scores once,
 * when it is constructed, while ScoreListModel looks the challenge up in the core's mChallenges
 * map on every call.
 */
package net.alvilia.driveclub.mobile_core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The core's models in Java: lists and their versions, a challenge as the server sent it, its card
 * and its board.
 */
final class JavaModels {
    /**
     * board() uses this where an entry's emoji is missing or empty.
     */
    static final String DEFAULT_EMOJI = "\uD83D\uDE10";

    static final class ListModel extends ChallengeListModel {
        final ChallengeListType mType;
        /**
         * Starts empty and NOT_LOADED, so currentVersion() never returns null. The field is not
         * final, so assigning a new snapshot changes what later readers get.
         */
        ListVersion mVersion = new ListVersion(new ArrayList<String>(), ModelLoadingStatus.NOT_LOADED);

        ListModel(ChallengeListType type) {
            mType = type;
        }

        @Override
        public String challengeListRef() {
            // The ref is the enum constant's name, so each list type has exactly one ref.
            return mType.name();
        }

        @Override
        public ChallengeListModelVersion currentVersion() {
            return mVersion;
        }
    }

    static final class ListVersion extends ChallengeListModelVersion {
        final ArrayList<String> mRefs;
        final ModelLoadingStatus mStatus;

        ListVersion(ArrayList<String> refs, ModelLoadingStatus status) {
            // The list is stored as given, not copied, so changing it afterwards changes this
            // version.
            mRefs = refs;
            mStatus = status;
        }

        @Override
        public int size() {
            return mRefs.size();
        }

        @Override
        public String itemAtIndex(int index) {
            // An index outside 0..size()-1 throws IndexOutOfBoundsException.
            return mRefs.get(index);
        }

        @Override
        public boolean containsItem(String item) {
            return mRefs.contains(item);
        }

        /** Deleted (indexes in the older), inserted (indexes in this) and moved: kept refs whose order changed. */
        @Override
        public ListModelDiff diffFromVersion(ChallengeListModelVersion version) {
            // The argument must be a ListVersion, or this throws ClassCastException.
            ArrayList<String> older = ((ListVersion) version).mRefs;
            ArrayList<Integer> deleted = new ArrayList<>(), inserted = new ArrayList<>();
            ArrayList<IndexMove> moved = new ArrayList<>();
            ArrayList<String> keptOld = new ArrayList<>(), keptNew = new ArrayList<>();
            // Deleted indexes are positions in the older list whose ref is gone. Membership uses
            // contains, so a duplicated ref counts as kept while any copy remains.
            for (int i = 0; i < older.size(); i++) {
                if (mRefs.contains(older.get(i))) keptOld.add(older.get(i));
                else deleted.add(i);
            }
            // Inserted indexes are positions in this list whose ref was not in the older one.
            for (int i = 0; i < mRefs.size(); i++) {
                if (older.contains(mRefs.get(i))) keptNew.add(mRefs.get(i));
                else inserted.add(i);
            }
            // A kept ref counts as moved when its position among kept refs differs. For example,
            // older [a,b,c] and new [c,a,d] give deleted [1], inserted [2], keptOld [a,c] and
            // keptNew [c,a]. Both c (2 to 0) and a (0 to 1) are then reported as moves.
            for (int i = 0; i < keptNew.size(); i++) {
                String ref = keptNew.get(i);
                // The move uses indexes in the full older and newer lists, and the first
                // occurrence wins when a ref is duplicated.
                if (keptOld.indexOf(ref) != i) moved.add(new IndexMove(older.indexOf(ref), mRefs.indexOf(ref)));
            }
            return new ListModelDiff(deleted, inserted, moved);
        }

        @Override
        public ModelLoadingStatus loadingStatus() {
            return mStatus;
        }
    }

    /** One challenge as the server sent it, read in the light of the signed-in user. */
    static final class Challenge extends ChallengeModel {
        /**
         * The core's ids are read on each call, so results follow a sign-in or club change without
         * a new Challenge.
         */
        final JavaCore mCore;
        final JSONObject mJson;
        final ChallengeListType mListType;

        Challenge(JavaCore core, JSONObject json, ChallengeListType listType) {
            mCore = core;
            mJson = json;
            mListType = listType;
        }

        Integer integer(String key) {
            // With org.json, isNull is true for a missing key as well as for JSON null, so both
            // give null. A non-numeric value gives 0.
            return mJson.isNull(key) ? null : mJson.optInt(key);
        }

        <E extends Enum<E>> E value(Class<E> type, String key) {
            // The string must match a constant name exactly; any other text makes Enum.valueOf
            // throw IllegalArgumentException.
            return mJson.isNull(key) ? null : Enum.valueOf(type, mJson.optString(key));
        }

        boolean lists(String key, String item) {
            JSONArray array = mJson.optJSONArray(key);
            // True only when the array under key holds item as a string; a missing array or a null
            // item gives false.
            for (int i = 0; array != null && item != null && i < array.length(); i++) {
                if (item.equals(array.optString(i))) return true;
            }
            return false;
        }

        ScoreType scoreType() {
            GameMode mode = mode();
            // DRIFT and SKILL are scored in points; every other mode, including a missing one, is
            // scored in time.
            return mode == GameMode.DRIFT || mode == GameMode.SKILL ? ScoreType.POINTS : ScoreType.TIME;
        }

        /** The board best first; equal scores share a rank. */
        ArrayList<Score> board() {
            ArrayList<JSONObject> entries = new ArrayList<>();
            JSONArray scores = mJson.optJSONArray("scores");
            for (int i = 0; scores != null && i < scores.length(); i++) entries.add(scores.optJSONObject(i));
            // A time board sorts ascending and a points board descending. Collections.sort is
            // stable, so equal scores keep the server's order, and a missing score reads as 0.
            final int sign = scoreType() == ScoreType.TIME ? 1 : -1;
            Collections.sort(entries, (a, b) -> sign * Integer.compare(a.optInt("score"), b.optInt("score")));
            ArrayList<Score> board = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                JSONObject e = entries.get(i);
                // Competition ranking steps back over earlier equal scores. For points 90, 80, 80,
                // 70, the entry at index 2 starts at rank 3, sees 80 at index 1 and drops to 2,
                // then stops at 90. The last entry keeps rank 4.
                int rank = i + 1;
                while (rank > 1 && entries.get(rank - 2).optInt("score") == e.optInt("score")) rank--;
                // An entry with a "club" key is a club score and is matched against the club id;
                // any other entry is matched by account. A null core id never matches.
                boolean club = e.has("club");
                boolean me = club ? e.optString("club").equals(mCore.mClubId) : e.optString("account").equals(mCore.mOnlineId);
                String emoji = JavaCore.str(e, "emoji");
                // An empty emoji is treated the same as a missing one, so it gets the default
                // emoji and the flag derived from emoji == null.
                if (emoji != null && emoji.isEmpty()) emoji = null;
                board.add(new Score(club ? JavaCore.str(e, "name") : e.optString("account"), rank, scoreType(),
                        e.optInt("score"), emoji == null ? DEFAULT_EMOJI : emoji, me, emoji == null, me,
                        club ? ChallengeType.CLUB : ChallengeType.ACCOUNT, club ? JavaCore.str(e, "avatarId") : null));
            }
            return board;
        }

        @Override
        public String challengeRef() {
            return JavaCore.str(mJson, "ref");
        }

        @Override
        public ChallengeListType listType() {
            return mListType;
        }

        @Override
        public String challengeId() {
            return JavaCore.str(mJson, "challengeId");
        }

        @Override
        public ChallengeType type() {
            return value(ChallengeType.class, "type");
        }

        @Override
        public GameMode mode() {
            return value(GameMode.class, "mode");
        }

        @Override
        public String typeModeDesc() {
            // Any type other than CLUB gives SOLO, so CLUB with RACE yields
            // "ID_CLUB_RACE_CHALLENGE". The mode must be present for this to work.
            return "ID_" + (type() == ChallengeType.CLUB ? "CLUB_" : "SOLO_") + mode().name() + "_CHALLENGE";
        }

        @Override
        public ChallengeState state() {
            return value(ChallengeState.class, "state");
        }

        @Override
        public ChallengeCategory category() {
            return value(ChallengeCategory.class, "category");
        }

        @Override
        public ChallengeUserStatus userStatus() {
            boolean club = type() == ChallengeType.CLUB;
            // A club challenge cannot concern a user with no club.
            if (club && mCore.mClubId == null) return ChallengeUserStatus.NONE;
            ChallengeUserStatus status;
            // For a club challenge the club id is looked up in takenUpBy, and for a solo challenge
            // the online id is. Being the creator is always checked by online id.
            if (lists("takenUpBy", club ? mCore.mClubId : mCore.mOnlineId) || (mCore.mOnlineId != null && mCore.mOnlineId.equals(creatorOnlineId()))) {
                status = ChallengeUserStatus.ONGOING;
            } else if (lists("sentTo", mCore.mOnlineId) || category() != ChallengeCategory.NORMAL) {
                status = ChallengeUserStatus.RECEIVED;
            } else {
                return ChallengeUserStatus.NONE;
            }
            Integer left = expiryDuration();
            // Only ONGOING and RECEIVED can turn into EXPIRED; NONE has already returned above.
            return left != null && left == 0 ? ChallengeUserStatus.EXPIRED : status;
        }

        @Override
        public Integer expiryDuration() {
            if (mJson.isNull("expiry")) return null;
            // The expiry is compared with the clock in whole seconds and the result is clamped at
            // 0. An expiry 90 seconds ahead gives 90, and one already past gives 0.
            return (int) Math.max(0, mJson.optLong("expiry") - System.currentTimeMillis() / 1000);
        }

        @Override
        public Integer players() {
            return integer("players");
        }

        @Override
        public String vehicleName() {
            return JavaCore.str(mJson, "vehicle");
        }

        @Override
        public Integer track() {
            return integer("track");
        }

        @Override
        public String trackName() {
            return JavaCore.str(mJson, "trackName");
        }

        @Override
        public String creatorOnlineId() {
            return JavaCore.str(mJson, "creator");
        }

        @Override
        public Integer laps() {
            return integer("laps");
        }

        @Override
        public Integer opponents() {
            return integer("opponents");
        }

        @Override
        public EventDifficulty difficulty() {
            return value(EventDifficulty.class, "difficulty");
        }

        @Override
        public Integer timeLapse() {
            return integer("timeLapse");
        }

        @Override
        public Float timeOfDay() {
            return mJson.isNull("timeOfDay") ? null : (float) mJson.optDouble("timeOfDay");
        }

        @Override
        public EventCloudCover cloudCover() {
            return value(EventCloudCover.class, "cloudCover");
        }

        @Override
        public EventPrecipitation precipitation() {
            return value(EventPrecipitation.class, "precipitation");
        }

        @Override
        public ArrayList<ChallengeAttribute> attributes() {
            ArrayList<ChallengeAttribute> attributes = new ArrayList<>();
            // The values are indexed by ChallengeAttribute ordinal, so this array must follow that
            // enum's declaration order. An attribute is listed only when its value is non-null.
            Object[] values = {laps(), opponents(), difficulty(), timeOfDay(), timeLapse(), cloudCover(), precipitation()};
            for (ChallengeAttribute attribute : ChallengeAttribute.values()) {
                if (values[attribute.ordinal()] != null) attributes.add(attribute);
            }
            return attributes;
        }
    }

    static final class Card extends ChallengeCardModel {
        final Challenge mChallenge;
        Score mLeading, mTrailing;

        Card(Challenge challenge) {
            mChallenge = challenge;
            // The board is sorted best first, so the first of the user's scores and the first
            // score of anyone else are the best of each. Both stay null when there is no such
            // entry, and they do not change after construction.
            for (Score score : challenge.board()) {
                if (score.getMe()) {
                    if (mLeading == null) mLeading = score;
                } else if (mTrailing == null) {
                    mTrailing = score;
                }
            }
        }

        @Override
        public String challengeRef() {
            return mChallenge.challengeRef();
        }

        @Override
        public boolean acceptable() {
            return mChallenge.userStatus() == ChallengeUserStatus.RECEIVED;
        }

        @Override
        public Score trailingScore() {
            return mTrailing;
        }

        @Override
        public Score leadingScore() {
            return mLeading;
        }

        /** The user's score minus the best other one; positive when the user is ahead. */
        @Override
        public ScoreDelta delta() {
            // Null when the user has no score or nobody else does.
            if (mLeading == null || mTrailing == null) return null;
            int delta = mLeading.getScore() - mTrailing.getScore();
            ScoreType type = mLeading.getType();
            // The last flag means the user is ahead. For TIME a lower score wins, so leading 120
            // against trailing 118 gives delta 2 with the flag false. For POINTS, 500 against 450
            // gives 50 with the flag true.
            return new ScoreDelta(delta, type, type == ScoreType.TIME ? delta < 0 : delta > 0);
        }
    }

    static final class ScoreListModel extends ChallengeScoreListModel {
        final JavaCore mCore;
        final String mRef;

        ScoreListModel(JavaCore core, String ref) {
            mCore = core;
            mRef = ref;
        }

        @Override
        public String challengeRef() {
            return mRef;
        }

        @Override
        public ScoreListType type() {
            // The lookup is repeated on every call. A challenge that is missing or not CLUB gives
            // FRIENDS.
            Challenge challenge = mCore.mChallenges.get(mRef);
            return challenge != null && challenge.type() == ChallengeType.CLUB ? ScoreListType.CLUB : ScoreListType.FRIENDS;
        }

        @Override
        public ChallengeScoreListModelVersion currentVersion() {
            Challenge challenge = mCore.mChallenges.get(mRef);
            // The board is computed once per call, and the returned version keeps it fixed. A
            // missing challenge yields an empty version.
            final ArrayList<Score> board = challenge == null ? new ArrayList<Score>() : challenge.board();
            return new ChallengeScoreListModelVersion() {
                @Override
                public int size() {
                    return board.size();
                }

                @Override
                public Score itemAtIndex(int index) {
                    return board.get(index);
                }
            };
        }
    }
}
