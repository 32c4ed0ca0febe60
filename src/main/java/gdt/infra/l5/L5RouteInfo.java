/*
 * Holds one host and port returned by a native route lookup, and reports the outcome of using it
 * back to the native layer. The creation time is recorded so the report can include the elapsed
 * milliseconds. It is meant for try-with-resources: if no outcome was reported, close reports a
 * failure.
 */
package gdt.infra.l5;

import com.l5.L5sys;

public class L5RouteInfo implements AutoCloseable {
    private L5sys l5sys;
    private L5sys.QosRequest request;
    private long timestamp;
    private Boolean success; // null for unreported

    L5RouteInfo(L5sys l5sys, L5sys.QosRequest request) {
        this.l5sys = l5sys;
        this.request = request;
        this.timestamp = System.currentTimeMillis();
        this.success = null;
    }

    public String getHost() {
        return request.hostIp;
    }

    public int getPort(){
        return request.hostPort;
    }

    /**
     * Success is sent as 0 and failure as -1, with the elapsed time cast to int. For example, a
     * call made 250 ms after creation reports timeCost 250. Each call sends a new report.
     */
    public void updateStatus(boolean success) {
        this.success = success;
        long duration = System.currentTimeMillis() - this.timestamp;
        int retValue = success ? 0 : -1;
        l5sys.ApiRouteResultUpdate(request, retValue, (int) duration);
    }

    @Override
    public void close() throws Exception {
        // Null means updateStatus was never called.
        if(success==null) {
            updateStatus(false);
        }
    }

    @Override
    public String toString() {
        return String.format("modId=%d, cmdId=%d, key=%d, hostIp=%s, hostPort=%d",
                request.modId, request.cmdId, request.key, request.hostIp, request.hostPort);
    }
}
