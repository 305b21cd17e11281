package com.milatix.android.consent;

/**
 * One permission the user did not grant. permanentlyDeclined is true when the system would no
 * longer ask ("don't ask again").
 */
public class DeclinedPermission {

    private final String mPermission;
    private final boolean mPermanentlyDeclined;

    public DeclinedPermission(final String permission, final boolean permanentlyDeclined) {
        mPermission = permission;
        mPermanentlyDeclined = permanentlyDeclined;
    }

    public String getPermission() {
        return mPermission;
    }

    public boolean isPermanentlyDeclined() {
        return mPermanentlyDeclined;
    }
}
