/*
 * Immutable row of a score list: name, rank, score value with its ScoreType unit, emoji settings,
 * the mMe flag, a ChallengeType and a club avatar id. Rank and score are boxed Integers, so either
 * may be null. The four boolean flags are primitives and always hold a value.
 */
package net.alvilia.driveclub.mobile_core;

public final class Score {

    /*package*/ final String mName;
    /*package*/ final Integer mRank;
    /*package*/ final ScoreType mType;
    /*package*/ final Integer mScore;
    /*package*/ final String mEmoji;
    /*package*/ final boolean mEmojiable;
    /*package*/ final boolean mAutoEmoji;
    /*package*/ final boolean mMe;
    /*package*/ final ChallengeType mScoreChallengeType;
    /*package*/ final String mClubAvatarId;

    /**
     * Nothing is validated. mScore is read together with mType, so a score of 125 under TIME and
     * one under POINTS hold the same number in different units.
     */
    public Score(
        String pName,
        Integer pRank,
        ScoreType pType,
        Integer pScore,
        String pEmoji,
        boolean pEmojiable,
        boolean pAutoEmoji,
        boolean pMe,
        ChallengeType pScoreChallengeType,
        String pClubAvatarId) {
        this.mName = pName;
        this.mRank = pRank;
        this.mType = pType;
        this.mScore = pScore;
        this.mEmoji = pEmoji;
        this.mEmojiable = pEmojiable;
        this.mAutoEmoji = pAutoEmoji;
        this.mMe = pMe;
        this.mScoreChallengeType = pScoreChallengeType;
        this.mClubAvatarId = pClubAvatarId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Can return null because the field is a boxed Integer; unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer getRank() {
        return mRank;
    }

    public ScoreType getType() {
        return mType;
    }

    /**
     * Also a boxed Integer, so check it for null before doing arithmetic or comparisons with it.
     */
    public Integer getScore() {
        return mScore;
    }

    public String getEmoji() {
        return mEmoji;
    }

    public boolean getEmojiable() {
        return mEmojiable;
    }

    public boolean getAutoEmoji() {
        return mAutoEmoji;
    }

    public boolean getMe() {
        return mMe;
    }

    public ChallengeType getScoreChallengeType() {
        return mScoreChallengeType;
    }

    public String getClubAvatarId() {
        return mClubAvatarId;
    }

    @Override
    public String toString() {
        // A null rank or score prints as null, for example mRank=null.
        return "Score{" +
            "mName=" + mName + "," +
            "mRank=" + mRank + "," +
            "mType=" + mType + "," +
            "mScore=" + mScore + "," +
            "mEmoji=" + mEmoji + "," +
            "mEmojiable=" + mEmojiable + "," +
            "mAutoEmoji=" + mAutoEmoji + "," +
            "mMe=" + mMe + "," +
            "mScoreChallengeType=" + mScoreChallengeType + "," +
            "mClubAvatarId=" + mClubAvatarId + "}";
    }
}
