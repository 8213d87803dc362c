/*
 * Describes changes to a list as three lists: deleted indexes, inserted indexes and IndexMove
 * pairs. All three lists are held and returned by reference, so every holder shares them and can
 * change them.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.ArrayList;

public final class ListModelDiff {

    /*package*/ final ArrayList<Integer> mDeletedIndexes;
    /*package*/ final ArrayList<Integer> mInsertedIndexes;
    /*package*/ final ArrayList<IndexMove> mMovedIndexes;

    /**
     * Null lists, duplicates and unsorted indexes are all stored unchanged; nothing here checks
     * them.
     */
    public ListModelDiff(
        ArrayList<Integer> pDeletedIndexes,
        ArrayList<Integer> pInsertedIndexes,
        ArrayList<IndexMove> pMovedIndexes) {
        this.mDeletedIndexes = pDeletedIndexes;
        this.mInsertedIndexes = pInsertedIndexes;
        this.mMovedIndexes = pMovedIndexes;
    }

    public ArrayList<Integer> getDeletedIndexes() {
        return mDeletedIndexes;
    }

    public ArrayList<Integer> getInsertedIndexes() {
        return mInsertedIndexes;
    }

    public ArrayList<IndexMove> getMovedIndexes() {
        return mMovedIndexes;
    }

    @Override
    public String toString() {
        // Each list prints its elements in brackets, and each move prints through
        // IndexMove.toString, for example [IndexMove{mFromIndex=2,mToIndex=0}].
        return "ListModelDiff{" +
            "mDeletedIndexes=" + mDeletedIndexes + "," +
            "mInsertedIndexes=" + mInsertedIndexes + "," +
            "mMovedIndexes=" + mMovedIndexes + "}";
    }
}
