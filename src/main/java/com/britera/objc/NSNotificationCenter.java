/*
 * Delivers notifications by invoking each matching observer's selector, matching on name and
 * sender, where NullMarker in a key means any. observers maps a CompoundKey (name plus weakly held
 * sender) to a list of CompoundValues (weakly held observer plus selector). addObserver fills the
 * lists, postNotification gathers them from up to four key shapes, and removeObserver prunes them.
 * Stored keys sit on keyQueue so processKeyQueue can drop entries whose sender was collected.
 */
package com.britera.objc;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NSNotificationCenter implements Serializable
{
	/**
	 * Stands in for a null name or object: CompoundKey hashes both parts, and a weak reference to
	 * null could never pass the get() != null test in equals.
	 */
	public static final Object NullMarker = new Object();
	
	/** Key made of a notification name and a weakly held object. */
	private static class CompoundKey extends WeakReference {
		private Object name;
		
		/**
		 * Cached at construction so the hash stays the same after the referent is collected,
		 * letting the map still find the stored key to remove it.
		 */
		private int hashCode;
		
		public CompoundKey(Object aName, Object anObject) {
			super(anObject);
			name = aName;
			hashCode = aName.hashCode() + anObject.hashCode();
		}
		
		/**
		 * Used only for the key actually stored, so it is enqueued on keyQueue after collection;
		 * lookup keys skip the queue.
		 */
		public CompoundKey(Object aName, Object anObject, ReferenceQueue aQueue) {
			super(anObject, aQueue);
			name = aName;
			hashCode = aName.hashCode() + anObject.hashCode();
		}
		
		public Object name() {
			return name;
		}
		
		public int hashCode() {
			return hashCode;
		}
		
		/**
		 * Names compare by equals, objects by identity and only while alive, so a collected key
		 * equals nothing but itself.
		 */
		public boolean equals(Object anObject) {
			if (this == anObject)
				return true;
			CompoundKey key = (CompoundKey)anObject;
			// names
			boolean equal = name == key.name || (name != null && name.equals(key.name));
			// objects
			if ((equal = (equal && get() != null && (get() == key.get()))) == false)
				equal = false;
			return equal;
		}

		public String toString() {
			return "[CompoundKey:" + name() + ":" + get() + "]";
		}
	} // CompoundKey

	private static class CompoundValue extends WeakReference {
		private NSSelector selector;
		
		private int hashCode;
		
		/**
		 * Equality, used by list.contains in addObserver, needs the same selector and the same
		 * live observer.
		 */
		public CompoundValue(Object anObject, NSSelector aSelector) {
			super(anObject);
			hashCode = anObject.hashCode();
			selector = aSelector;
		}
		
		public NSSelector selector() {
			return this.selector;
		}
		
		public int hashCode() {
			return hashCode;
		}
		
		public boolean equals(Object anObject) {
			if (this == anObject)
				return true;
			CompoundValue value = (CompoundValue)anObject;
			// names
			boolean equal = selector == value.selector || (selector != null && selector.equals(value.selector));
			// objects
			if ((equal = (equal && get() != null && (get() == value.get()))) == false)
				equal = false;
			return equal;
		}
		
		public String toString() {
			return "[CompoundValue:" + get() + ":" + selector().name() + "]";
		}
	}

	private ReferenceQueue keyQueue = new ReferenceQueue();
	
	private Hashtable observers = new Hashtable();
	
	private static NSNotificationCenter defaultCenter = null;
	
	public static NSNotificationCenter defaultCenter() {
		if (defaultCenter == null)
			defaultCenter = new NSNotificationCenter();
		return defaultCenter;
	}
	
	public NSNotificationCenter() {
		super();
	}

	/**
	 * anObserver must be non-null because CompoundValue hashes it. E.g. (obs, sel, "done", null)
	 * files obs under ("done", NullMarker); repeating the call adds nothing.
	 */
	public void addObserver(Object anObserver, NSSelector aSelector, String notificationName, Object anObject) {
		processKeyQueue();
		List list;
		Object nameKey = notificationName != null ? notificationName : NullMarker;
		Object objectKey = anObject != null ? anObject : NullMarker;
		CompoundKey key = new CompoundKey(nameKey, objectKey);
		CompoundValue value = new CompoundValue(anObserver, aSelector);
		if ((list = (List)observers.get(key)) == null) {
			list = new Vector();
			list.add(value);
			// The lookup key above has no queue, so a queued key is built for storage.
			key = new CompoundKey(nameKey, objectKey, keyQueue);
			observers.put(key, list);
		}
		else if (! list.contains(value)) // don't duplicate value for key
			list.add(value);
	}
	
	/**
	 * For name "done" and sender s, lists under (done, s), (done, *), (*, s) and (*, *) are
	 * gathered in that order; an observer listed under two matching keys is called twice.
	 */
	public void postNotification(NSNotification aNotification) {
		List items = new LinkedList();
		String notificationName = aNotification.name();
		Object object = aNotification.object();
		if (notificationName != null) {
			if (object != null) {
				// 1. notification matches and object matches
				Object item = observers.get(new CompoundKey(notificationName, object));
				if (item != null) items.addAll((List)item);
				// 2. notification matches
				item = observers.get(new CompoundKey(notificationName, NullMarker));
				if (item != null) items.addAll((List)item);
				// 3. object matches
				item = observers.get(new CompoundKey(NullMarker, object));
				if (item != null) items.addAll((List)item);
			}
			else {
				// notification matches
				Object item = observers.get(new CompoundKey(notificationName, NullMarker));
				if (item != null) items.addAll((List)item);
			}
		}
		else if (object != null) {
			// 3. object matches
			Object item = observers.get(new CompoundKey(NullMarker, object));
			if (item != null) items.addAll((List)item);
		}
		// 4. any match
		Object key = new CompoundKey(NullMarker, NullMarker);
		Object item = observers.get(key);
		if (item != null) items.addAll((List)item);

		// post
		Iterator iter = items.iterator();
		// items is a copy, so observers added or removed during dispatch don't disturb this loop,
		// and iter.remove drops dead entries from the copy only.
		while (iter.hasNext()) {
			CompoundValue value = (CompoundValue)iter.next();
			Object ob = value.get();
			if (ob == null) {
				iter.remove(); // no longer valid
				continue;
			}
			try {
				value.selector().invoke(ob, new Object[] { aNotification });
			}
			catch (Exception exc) {
				exc.printStackTrace();
				// A failing handler is reported as a new notification whose object is this center; a
				// handler failing on that report is only printed, or it would be reported forever.
				if (!"Error notifying object".equals(notificationName))
					postNotification("Error notifying object", this, new NSDictionary("exception", exc));
			}
		}
	}
	
	public void postNotification(String notificationName, Object anObject) {
		postNotification(new NSNotification(notificationName, anObject));
	}
	
	public void postNotification(String notificationName, Object anObject, Map userInfo) {
		postNotification(new NSNotification(notificationName, anObject, userInfo));
	}

	/**
	 * Keys are copied before removal so the key set isn't changed while iterated; a null observer
	 * removes every key.
	 */
	public void removeObserver(Object anObserver) {
		processKeyQueue();
		LinkedList list = new LinkedList(observers.keySet());
		Iterator iter = list.iterator();
		while (iter.hasNext())
			removeObserver(anObserver, iter.next());
	}
	
	/**
	 * A null name or object matches any stored key; the name is compared by reference, so only the
	 * same String instance matches.
	 */
	public void removeObserver(Object anObserver, String notificationName, Object anObject) {
		processKeyQueue();
		List keys = matchingKeys(notificationName, anObject);
		Iterator iter = keys.iterator();
		while (iter.hasNext())
			removeObserver(anObserver, iter.next());
	}
	
	private List matchingKeys(String name, Object object) {
		List result = new LinkedList();
		// collect all keys matching name and object
		Iterator iter = observers.keySet().iterator();
		CompoundKey key;
		while (iter.hasNext()) {
			key = (CompoundKey)iter.next();
			boolean add = (name == null || name == key.name()) && (object == null || object == key.get());
			if (add)
				result.add(key);
		}
		return result;
	}

	/** Remove observer matching key. */
	private void removeObserver(Object anObserver, Object key) {
		// A null observer drops the whole key; otherwise the observer and collected observers
		// leave the list, and an emptied list's key is removed.
		if (anObserver == null)
			observers.remove(key);
		else {
			// remove anObserver from matching list
			List list = (List)observers.get(key);
			if (list != null) {
				for (Iterator iter = list.iterator(); iter.hasNext(); ) {
					Object value = ((CompoundValue)iter.next()).get();
					if (value == null || anObserver == value)
						iter.remove(); // already removed or matching observer
				}
				if (list.size() == 0)
					observers.remove(key);
			}
		}
	}

	/** Drops keys whose objects have been garbage collected. */
	private void processKeyQueue() {
		CompoundKey key;
		// poll never blocks; remove finds each queued key because its cached hash is unchanged and
		// equals accepts the identical key.
		while ((key = (CompoundKey)keyQueue.poll()) != null) {
			observers.remove(key);
		}
	}

}// NSNotificationCenter
