package com.sellelor.app;

/**
 * Wrapper class for the data inside AndroidManifest.xml.
 *
 */
public final class Manifest {

    /**
     * Wraps the permissions needed by the app.
     *
     */
    public static final class permission {

        /**
         * The permission needed for Google Maps.
         */
        public static final String MAPS_RECEIVE =
                "com.sellelor.app.permission.MAPS_RECEIVE";

        /**
         * The permission needed to receive GCM messages.
         */
        public static final String C2D_MESSAGE =
                "com.sellelor.app.permission.C2D_MESSAGE";
    }

}
