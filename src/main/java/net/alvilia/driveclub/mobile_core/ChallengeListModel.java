/*
 * Maps a challenge list's type and loading status to text keys and names the notification and
 * attribute keys used when a list changes. The actual items come from the version returned by
 * currentVersion. The static helpers are pure Java and need no native object. The getters go
 * through the nested proxy to a native object behind a long handle.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChallengeListModel {
    /** Attribute constant Challenge list type */
    public static final String LIST_TYPE_ATTRIBUTE = "list_type_attribute";

    /** Posted notification when the list content updates
         Contains List Type Attribute.
         ex: For a Challenge List which changed it's items. */
    public static final String LIST_DID_CHANGE_NOTIFICATION = "list_did_change_notification";

    /**
     * Picks the key for an empty list. FAILED wins over any type. NOT_FOUND splits club lists from
     * others, and any other status, including null, splits the user's own lists from the rest. For
     * example, COMMUNITY_CLUB with NOT_FOUND gives the join-a-club key, while COMMUNITY_CLUB with
     * any other non-failed status gives the community-empty key.
     */
    public static String emptyListMessageDesc(net.alvilia.driveclub.mobile_core.ChallengeListType type, net.alvilia.driveclub.mobile_core.ModelLoadingStatus status) {
        // This is checked first, so a failed load shows the network message even for a list type
        // that has its own empty text.
        if (status == ModelLoadingStatus.FAILED) return "ID_OTGC_NETWORK_FAILED";
        if (status == ModelLoadingStatus.NOT_FOUND) {
            // MY_CLUB and COMMUNITY_CLUB count as club lists. MY_SOLO, COMMUNITY_SOLO, EVOLUTION
            // and a null type all get the play-to-see key.
            boolean club = type == ChallengeListType.MY_CLUB || type == ChallengeListType.COMMUNITY_CLUB;
            return club ? "ID_JOIN_A_CLUB_TO_SEE_CHALLENGES" : "ID_PLAY_DRIVECLUB_TO_SEE_CHALLENGES";
        }
        // EVOLUTION falls on the community side here, so an empty evolution list reuses the
        // community-empty key.
        boolean mine = type == ChallengeListType.MY_SOLO || type == ChallengeListType.MY_CLUB;
        return mine ? "ID_MY_CHALLENGES_EMPTY_ACTION" : "ID_COMMUNITY_CHALLENGES_EMPTY";
    }

    /**
     * Builds the key from the enum constant's name, so MY_SOLO gives "ID_MY_SOLO_CHALLENGES".
     * Renaming a constant changes its key, and a null type throws NullPointerException.
     */
    public static String listTypeDesc(net.alvilia.driveclub.mobile_core.ChallengeListType type) {
        return "ID_" + type.name() + "_CHALLENGES";
    }

    /** Get the challenge list ref for this model */
    public abstract String challengeListRef();

    /** Current version of the list */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeListModelVersion currentVersion();

    private static final class CppProxy extends ChallengeListModel {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public String challengeListRef()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeListRef(this.nativeRef);
        }
        private native String native_challengeListRef(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeListModelVersion currentVersion()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_currentVersion(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeListModelVersion native_currentVersion(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
