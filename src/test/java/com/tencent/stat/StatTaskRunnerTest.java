/*
 * Checks that StatTaskRunner.flush sends the events to a local StatFlushServer and empties the
 * list only when the send succeeds.
 */
package com.tencent.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

import statflush.StatFlushServer;

public class StatTaskRunnerTest {
	@Test
	public void flushDeliversEventsAndClearsOnlyAfterASuccessfulSend() throws Exception {
		List<String> events = new ArrayList<>(Arrays.asList("login", "level 2"));
		int port;
		try (StatFlushServer server = new StatFlushServer()) {
			port = server.port();
			new StatTaskRunner("127.0.0.1", port).flush(events, false, true).get();
			assertEquals(Arrays.asList("login", "level 2"), server.events());
			assertEquals(0, events.size());
		}
		events.add("logout");
		try {
			// The server on this port has closed, so the send fails; get() wraps the failure in
			// ExecutionException and the list must still hold logout.
			new StatTaskRunner("127.0.0.1", port).flush(events, true, true).get();
			fail("a send to a closed server must fail");
		} catch (ExecutionException expected) {
			assertEquals(Arrays.asList("logout"), events);
		}
	}
}
