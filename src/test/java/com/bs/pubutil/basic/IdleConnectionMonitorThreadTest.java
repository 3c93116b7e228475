/*
 * Runs the monitor against a stub manager that only counts calls, then shuts it down while it is
 * waiting. It checks that expired connections were closed once and that connections idle for 30
 * seconds were closed once.
 */
package com.bs.pubutil.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class IdleConnectionMonitorThreadTest {

	@Test
	public void sweepsAndShutsDown() throws Exception {
		final AtomicInteger expired = new AtomicInteger();
		final AtomicInteger idle30s = new AtomicInteger();
		BasicClientConnectionManager mgr = new BasicClientConnectionManager() {
			@Override
			public void closeExpiredConnections() {
				expired.incrementAndGet();
			}

			@Override
			public void closeIdleConnections(long time, TimeUnit unit) {
				if (unit.toSeconds(time) == 30) {
					idle30s.incrementAndGet();
				}
			}
		};
		IdleConnectionMonitorThread monitor = new IdleConnectionMonitorThread(mgr);
		monitor.start();
		// Waits until the thread is in a timed wait so shutdown must wake it; the 3-second join
		// limit fails the test if it does not.
		while (monitor.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		monitor.shutdown();
		monitor.join(3000);
		assertFalse(monitor.isAlive());
		assertEquals(1, expired.get());
		assertEquals(1, idle30s.get());
	}
}
