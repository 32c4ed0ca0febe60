package com.l5;

/**
 * wrapper for jni calls
 */
public class L5sys {

    /**
     * Filled in by the caller with modId, cmdId and key; ApiGetRoute writes hostIp and hostPort
     * into the same object on success.
     */
    public static class QosRequest {
        public int modId; // module id
        public int cmdId; // command id
        public int key;
        public String hostIp;
        /**
         * Passed back unchanged to ApiRouteResultUpdate so the result is charged to the host that
         * was handed out.
         */
        public int hostPort;
    }

    public L5sys() {
    }


    /**
     * initialize route
     * @return 0 means successfully or negative number for errors
     */
    public native int ApiInitRoute(int modId, int cmdId, float timeout);

    /**
     * get route
     * @return 0 means successfully or negative number for errors
     */
    public native int ApiGetRoute(QosRequest request, float timeout);

    /**
     * update request result
     * @param retValue - 0 means successfully or negative number for errors
     * @param timeCost - the duration in milliseconds since the route was obtained
     */
    public native int ApiRouteResultUpdate(QosRequest request, int retValue, int timeCost);

}
