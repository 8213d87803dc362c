/*
 * A change in a score, with its ScoreType unit and a separate positive flag.
 */
package net.alvilia.driveclub.mobile_core;

public final class ScoreDelta {

    /*package*/ final int mDelta;
    /*package*/ final ScoreType mType;
    /*package*/ final boolean mPositive;

    /**
     * pDelta and pPositive are stored independently, and nothing reconciles the flag with the
     * sign, so a delta of -5 may arrive with pPositive set to true.
     */
    public ScoreDelta(
        int pDelta,
        ScoreType pType,
        boolean pPositive) {
        this.mDelta = pDelta;
        this.mType = pType;
        this.mPositive = pPositive;
    }

    public int getDelta() {
        return mDelta;
    }

    public ScoreType getType() {
        return mType;
    }

    public boolean getPositive() {
        return mPositive;
    }

    @Override
    public String toString() {
        return "ScoreDelta{" +
            "mDelta=" + mDelta + "," +
            "mType=" + mType + "," +
            "mPositive=" + mPositive + "}";
    }
}
