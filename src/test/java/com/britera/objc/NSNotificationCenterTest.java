/*
 * Checks NSNotificationCenter's matching and error path, using an observer that records what it
 * receives. The first test registers observers by name and object, by name alone, by object alone,
 * a duplicate registration and one removed before posting, and expects exactly one delivery to
 * each remaining observer. The second expects an observer whose method throws to trigger an "Error
 * notifying object" notification from the center, carrying one user-info entry.
 */
package com.britera.objc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NSNotificationCenterTest {
	/**
	 * Public and static with public methods, because NSSelector finds its method with getMethod,
	 * which sees only public members.
	 */
	public static class Observer {
		final List<NSNotification> received = new ArrayList<NSNotification>();

		public void notified(NSNotification notification) {
			received.add(notification);
		}

		public void fails(NSNotification notification) {
			throw new IllegalStateException("fails");
		}
	}

	private static final NSSelector NOTIFIED = new NSSelector("notified", new Class[] { NSNotification.class });

	@Test
	public void deliversByNameAndObjectOnceUntilRemoved() {
		NSNotificationCenter center = new NSNotificationCenter();
		Object camera = new Object();
		Observer both = new Observer(), nameOnly = new Observer(), objectOnly = new Observer(), removed = new Observer();
		center.addObserver(both, NOTIFIED, "event", camera);
		// An equal but separate selector for the same observer, name and object. both still
		// receives once, so the duplicate adds no second delivery.
		center.addObserver(both, new NSSelector("notified", new Class[] { NSNotification.class }), "event", camera);
		center.addObserver(nameOnly, NOTIFIED, "event", null);
		center.addObserver(objectOnly, NOTIFIED, null, camera);
		center.addObserver(removed, NOTIFIED, "event", camera);
		center.removeObserver(removed);

		center.postNotification("event", camera);
		center.postNotification("other", new Object());
		assertEquals(1, both.received.size());
		assertEquals(1, nameOnly.received.size());
		assertEquals(1, objectOnly.received.size());
		assertEquals(0, removed.received.size());
		assertSame(camera, both.received.get(0).object());
	}

	@Test
	public void reportsAFailingObserver() {
		NSNotificationCenter center = new NSNotificationCenter();
		Observer failing = new Observer(), errors = new Observer();
		center.addObserver(failing, new NSSelector("fails", new Class[] { NSNotification.class }), null, null);
		center.addObserver(errors, NOTIFIED, "Error notifying object", null);

		center.postNotification("event", null);
		assertEquals(1, errors.received.size());
		assertSame(center, errors.received.get(0).object());
		assertEquals(1, errors.received.get(0).userInfo().size());
	}
}
