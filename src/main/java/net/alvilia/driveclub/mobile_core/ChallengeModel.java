/*
 * Describes a single challenge: its identity, list, type and mode, state, user status, vehicle,
 * track, creator, and event settings such as laps, opponents, difficulty, time of day, time lapse,
 * cloud cover and precipitation. The static helpers turn enum values into "ID_"-prefixed text keys
 * in pure Java. Every abstract getter is served by the nested proxy, which forwards each call to a
 * native object through a long handle and frees that object at most once. The notification and
 * attribute string constants give the keys used to announce and identify a changed challenge.
 */
package net.alvilia.driveclub.mobile_core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChallengeModel {
    /** Notification identifier for when challenge model has changed */
    public static final String CHALLENGE_DID_CHANGE_NOTIFICATION = "challenge_did_change_notification";

    /** The attribute key for Challenge Ref */
    public static final String CHALLENGE_REF_ATTRIBUTE = "challenge_ref_attribute";

    /**
     * Prefixes the constant's name, so TIME_OF_DAY gives "ID_TIME_OF_DAY". A null argument throws
     * NullPointerException from name().
     */
    public static String attributeDesc(net.alvilia.driveclub.mobile_core.ChallengeAttribute attr) {
        return "ID_" + attr.name();
    }

    /**
     * Uses the same pattern as attributeDesc: "ID_" plus the difficulty constant's name. The keys
     * therefore change if the enum constants are renamed.
     */
    public static String difficultyDesc(net.alvilia.driveclub.mobile_core.EventDifficulty difficulty) {
        return "ID_" + difficulty.name();
    }

    /**
     * Builds "ID_" plus the cloud cover constant's name. A null cloudCover, which the getter's
     * return type permits, throws here.
     */
    public static String cloudCoverDesc(net.alvilia.driveclub.mobile_core.EventCloudCover cloudCover) {
        return "ID_" + cloudCover.name();
    }

    /**
     * Builds "ID_" plus the precipitation constant's name. Like the other helpers, it needs no
     * native object and can be called without a model instance.
     */
    public static String precipitationDesc(net.alvilia.driveclub.mobile_core.EventPrecipitation precipitation) {
        return "ID_" + precipitation.name();
    }

    /** Returns the unique challenge ref */
    public abstract String challengeRef();

    /** Returns the list type the challenge is a part of */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeListType listType();

    /** Returns the challengeId */
    public abstract String challengeId();

    /** Returns the type for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeType type();

    /** Returns the mode for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.GameMode mode();

    /** Returns the formatted type / mode description. eg "Club Circuit" */
    public abstract String typeModeDesc();

    /** Returns the state for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeState state();

    /** Returns the category for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeCategory category();

    /** Returns the user status for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.ChallengeUserStatus userStatus();

    /** Returns the duration the challenge is available for */
    public abstract Integer expiryDuration();

    /** Returns the number of players the challenge requires */
    public abstract Integer players();

    /** Returns the name of the vehicle the challenge can be played with */
    public abstract String vehicleName();

    /** Returns the track id the challenge takes place in */
    public abstract Integer track();

    /** Returns the name of the track the challenge takes place in */
    public abstract String trackName();

    /** Returns the online id of the creator for this challenge. */
    public abstract String creatorOnlineId();

    /** Returns the number of laps the event takes place over */
    public abstract Integer laps();

    /** Returns the number of opponents in the challenge. */
    public abstract Integer opponents();

    /** Returns the difficulty of the challenge */
    public abstract net.alvilia.driveclub.mobile_core.EventDifficulty difficulty();

    /** Returns the time lapse of the event. Time lapse is the speed time moves
         on track, over the length of the event. */
    public abstract Integer timeLapse();

    /** Returns the time of day in hours. */
    public abstract Float timeOfDay();

    /** Returns the cloud cover of the challenge */
    public abstract net.alvilia.driveclub.mobile_core.EventCloudCover cloudCover();

    /** Returns the precipitation for the challenge */
    public abstract net.alvilia.driveclub.mobile_core.EventPrecipitation precipitation();

    /**
     * Returns the attributes as a list of ChallengeAttribute values, which pair with attributeDesc
     * to get a text key for each. The type is ArrayList, so the caller receives a mutable list.
     */
    public abstract java.util.ArrayList<net.alvilia.driveclub.mobile_core.ChallengeAttribute> attributes();

    /**
     * Forwards every getter to the native challenge object. The Integer and Float getters return
     * boxed values, so a null result can reach the caller, and unboxing one throws
     * NullPointerException.
     */
    private static final class CppProxy extends ChallengeModel {
        /**
         * Native handle. It is nonzero for the whole life of the proxy, because the constructor
         * rejects zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Throwing here means a proxy never exists with a zero handle, so the native calls
            // below never receive zero from this class.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // The atomic swap makes destroy idempotent. A second call, or the later finalize, sees
            // true and skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * The finalizer frees native memory for proxies that were never destroyed explicitly. An
         * earlier destroy turns this into a no-op.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        public String challengeRef()
        {
            // The assertion is active only with -ea; without it, a call after destroy still
            // reaches native code with the released handle.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeRef(this.nativeRef);
        }
        private native String native_challengeRef(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeListType listType()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_listType(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeListType native_listType(long _nativeRef);

        public String challengeId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_challengeId(this.nativeRef);
        }
        private native String native_challengeId(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeType type()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_type(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeType native_type(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.GameMode mode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_mode(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.GameMode native_mode(long _nativeRef);

        /**
         * Returns the type/mode text built by the native side, not by combining type() and mode()
         * in Java.
         */
        public String typeModeDesc()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_typeModeDesc(this.nativeRef);
        }
        private native String native_typeModeDesc(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeState state()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_state(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeState native_state(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeCategory category()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_category(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeCategory native_category(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.ChallengeUserStatus userStatus()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_userStatus(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.ChallengeUserStatus native_userStatus(long _nativeRef);

        /**
         * This and the other boxed getters pass through whatever native code returns, including
         * null; callers should test before unboxing.
         */
        public Integer expiryDuration()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_expiryDuration(this.nativeRef);
        }
        private native Integer native_expiryDuration(long _nativeRef);

        public Integer players()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_players(this.nativeRef);
        }
        private native Integer native_players(long _nativeRef);

        public String vehicleName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_vehicleName(this.nativeRef);
        }
        private native String native_vehicleName(long _nativeRef);

        public Integer track()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_track(this.nativeRef);
        }
        private native Integer native_track(long _nativeRef);

        public String trackName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_trackName(this.nativeRef);
        }
        private native String native_trackName(long _nativeRef);

        public String creatorOnlineId()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_creatorOnlineId(this.nativeRef);
        }
        private native String native_creatorOnlineId(long _nativeRef);

        public Integer laps()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_laps(this.nativeRef);
        }
        private native Integer native_laps(long _nativeRef);

        public Integer opponents()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_opponents(this.nativeRef);
        }
        private native Integer native_opponents(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.EventDifficulty difficulty()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_difficulty(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.EventDifficulty native_difficulty(long _nativeRef);

        public Integer timeLapse()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_timeLapse(this.nativeRef);
        }
        private native Integer native_timeLapse(long _nativeRef);

        /**
         * The Float comes straight from native code, and the Java side does no range check on the
         * hour value.
         */
        public Float timeOfDay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_timeOfDay(this.nativeRef);
        }
        private native Float native_timeOfDay(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.EventCloudCover cloudCover()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_cloudCover(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.EventCloudCover native_cloudCover(long _nativeRef);

        public net.alvilia.driveclub.mobile_core.EventPrecipitation precipitation()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_precipitation(this.nativeRef);
        }
        private native net.alvilia.driveclub.mobile_core.EventPrecipitation native_precipitation(long _nativeRef);

        /**
         * Returns the list built by native code; the proxy neither copies nor filters it.
         */
        public java.util.ArrayList<net.alvilia.driveclub.mobile_core.ChallengeAttribute> attributes()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_attributes(this.nativeRef);
        }
        private native java.util.ArrayList<net.alvilia.driveclub.mobile_core.ChallengeAttribute> native_attributes(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
