/*
 * Background thread that trims an HTTP connection pool: every five seconds it closes expired
 * connections and those idle over 30 seconds. shutdown sets a flag and wakes the wait, so the loop
 * does one last sweep and ends; an interrupt also ends it.
 */
package com.bs.pubutil.basic;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

/**
 * HTTP连接监控
 **/
public class IdleConnectionMonitorThread extends Thread {

    private final ClientConnectionManager connMgr;
    /**
     * Volatile so run sees a flag set by the thread calling shutdown.
     */
    private volatile boolean shutdown;

    public IdleConnectionMonitorThread(ClientConnectionManager connMgr) {
        super();
        this.connMgr = connMgr;
    }

    @Override
    public void run() {
        try {
            while (!shutdown) {
                synchronized (this) {
                    // wait and notifyAll both need this object's monitor, which is why the sweep
                    // and shutdown synchronize on it.
                    wait(5000);
                    // 关闭失效的连接
                    connMgr.closeExpiredConnections();
                    // 关闭30秒内不活动的连接
                    connMgr.closeIdleConnections(30, TimeUnit.SECONDS);
                }
            }
        } catch (InterruptedException ex) {
            // 终止
        }
    }

    public void shutdown() {
        shutdown = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
