package com.velnetia.Orangeit.activity;

/**
 * Permission name constants. The C2DM receive permission is prefixed with the app's package name.
 */
public final class Manifest {

    /** Permissions for this app. */
    public static final class permission {

        /** The permission to use to receive C2DM messages. */
        public static final String C2D_MESSAGE = "com.velnetia.Orangeit.activity.permission.C2D_MESSAGE";
    }
}
