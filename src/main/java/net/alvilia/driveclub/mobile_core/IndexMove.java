/*
 * Pair of list positions, from mFromIndex to mToIndex, collected in ListModelDiff.
 */
package net.alvilia.driveclub.mobile_core;

public final class IndexMove {

    /*package*/ final int mFromIndex;
    /*package*/ final int mToIndex;

    /**
     * Neither index is checked, so negative or equal values are stored as given.
     */
    public IndexMove(
        int pFromIndex,
        int pToIndex) {
        this.mFromIndex = pFromIndex;
        this.mToIndex = pToIndex;
    }

    public int getFromIndex() {
        return mFromIndex;
    }

    public int getToIndex() {
        return mToIndex;
    }

    @Override
    public String toString() {
        return "IndexMove{" +
            "mFromIndex=" + mFromIndex + "," +
            "mToIndex=" + mToIndex + "}";
    }
}
