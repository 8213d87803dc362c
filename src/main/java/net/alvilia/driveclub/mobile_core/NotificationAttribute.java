/*
 * Tagged value used in notification info maps: mType names which of the int or string slot is
 * meant, and both slots are stored.
 */
package net.alvilia.driveclub.mobile_core;

public final class NotificationAttribute {

    /*package*/ final NotificationAttributeType mType;
    /*package*/ final int mIntValue;
    /*package*/ final String mStringValue;

    /**
     * The constructor does not check that the filled slot matches pType; an error code, for
     * example, belongs in an INT_ATTR attribute.
     */
    public NotificationAttribute(
        NotificationAttributeType pType,
        int pIntValue,
        String pStringValue) {
        this.mType = pType;
        this.mIntValue = pIntValue;
        this.mStringValue = pStringValue;
    }

    public NotificationAttributeType getType() {
        return mType;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public String getStringValue() {
        return mStringValue;
    }

    @Override
    public String toString() {
        return "NotificationAttribute{" +
            "mType=" + mType + "," +
            "mIntValue=" + mIntValue + "," +
            "mStringValue=" + mStringValue + "}";
    }
}
