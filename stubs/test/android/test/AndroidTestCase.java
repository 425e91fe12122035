/* Stand-in for Android's android.test.AndroidTestCase (android.test.base is not served for the JVM): a JUnit TestCase. */
package android.test;

import junit.framework.TestCase;

/**
 * Unlike Android's class, this has no getContext or setContext.
 */
public abstract class AndroidTestCase extends TestCase {
}
