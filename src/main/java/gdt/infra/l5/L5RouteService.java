/*
 * Wraps native route lookups for one module, command and key combination. The library is loaded
 * once, the first time the L5Native holder is used, and each instance then sets up its own L5sys
 * with ApiInitRoute. getRouteInfo fills a QosRequest, calls ApiGetRoute and wraps a successful
 * result in an L5RouteInfo, whose outcome the caller must then report. triggerException decides
 * whether an unavailable library or a failed lookup throws an L5Exception or returns null.
 */
package gdt.infra.l5;

import com.l5.L5sys;

import gdt.infra.jni.JniNative;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class L5RouteService {
    private static final Logger LOGGER = LoggerFactory.getLogger(L5RouteService.class);

    /**
     * The static block runs once, when the JVM initialises this class on the first read of
     * isValid. It tests the library with an all-zero ApiInitRoute call, and any Throwable,
     * including a link error, leaves isValid false.
     */
    private static class L5Native {
        public static boolean isValid = false;

        static {
            try {
                JniNative.load("l5sys");
                L5sys l5 = new L5sys();
                l5.ApiInitRoute(0, 0, 0);
                isValid = true;
            } catch (Throwable t) {
                LOGGER.warn("Unable to load the library for L5.", t);
                isValid = false;
            }
        }
    }

    public static boolean isNativeValid() {
        return L5Native.isValid;
    }

    /**
     * Uses key 0, which getRouteInfo logs in the short form without the key.
     */
    public static L5RouteService createStateless(int modId, int cmdId, float timeout, boolean triggerException) {
        return new L5RouteService(modId, cmdId, 0, timeout, triggerException);
    }

    /**
     * Uses cmdId 0, with the key picking the destination.
     */
    public static L5RouteService createStatefulViaSid(int modId, int key, float timeout, boolean triggerException) {
        return new L5RouteService(modId, 0, key, timeout, triggerException);
    }

    public static L5RouteService createStatefulViaMachine(int modId, int cmdId, int key, float timeout, boolean triggerException) {
        return new L5RouteService(modId, cmdId, key, timeout, triggerException);
    }

    /**
     * When the library is unavailable, the constructor throws only if triggerException is set.
     * Otherwise l5sys stays null and every getRouteInfo call returns null.
     */
    public L5RouteService(int modId, int cmdId, int key, float timeout, boolean triggerException) {
        this.modId = modId;
        this.cmdId = cmdId;
        this.key = key;
        this.timeout = timeout;
        this.triggerException = triggerException;
        this.l5sys = initNative();

        if (this.l5sys == null && triggerException) {
            throw L5Exception.NO_NATIVE;
        }
    }

    /**
     * The int returned by ApiInitRoute is ignored. Only a thrown Throwable or an invalid library
     * makes this return null.
     */
    private L5sys initNative() {
        if (L5Native.isValid) {
            try {
                L5sys l5 = new L5sys();
                l5.ApiInitRoute(this.modId, this.cmdId, this.timeout);
                return l5;
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    private L5sys l5sys;
    private int modId;
    private int cmdId;
    private int key;
    private float timeout;
    private boolean triggerException;

    public L5RouteInfo getRouteInfo() {
        if (this.l5sys == null) { // native library unavailable
            if (this.triggerException) {
                throw L5Exception.NO_NATIVE;
            } else {
                return null;
            }
        }
        L5sys.QosRequest request = new L5sys.QosRequest();
        request.modId = this.modId;
        request.cmdId = this.cmdId;
        request.key = this.key;
        int retValue = this.l5sys.ApiGetRoute(request, this.timeout);
        // Zero or above means success, and the native call has filled hostIp and hostPort into the
        // request.
        if (retValue >= 0) {
            if (LOGGER.isDebugEnabled()) {
                if (request.key == 0) {
                    LOGGER.debug("ApiGetRoute[modId={}, cmdId={}] => {}:{}", request.modId, request.cmdId, request.hostIp, request.hostPort);
                } else {
                    LOGGER.debug("ApiGetRoute[modId={}, cmdId={}, key={}] => {}:{}", request.modId, request.cmdId, request.key, request.hostIp, request.hostPort);
                }
            }
            return new L5RouteInfo(this.l5sys, request);
        } else {
            LOGGER.warn("Failed to execute ApiGetRoute: [modId={}, cmdId={}, key={}] => {}", request.modId, request.cmdId, request.key, retValue);
            if (this.triggerException) {
                // For example, -10000 returns the shared OVERLOAD instance.
                throw L5Exception.createByCode(retValue);
            }
            return null;
        }
    }

}
