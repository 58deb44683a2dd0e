/*
 * Asserts that ServiceFactory resolves a registered class name to one shared instance and rejects
 * unknown names with a message naming them.
 */
package kd.bos.ctbotp.servicehelper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ServiceFactoryTest {

    @Test
    public void registeredServiceIsOneSharedInstance() {
        ServiceFactory.putService("CtTestBuffer", "java.lang.StringBuilder");
        Object first = ServiceFactory.getService("CtTestBuffer");
        assertTrue(first instanceof StringBuilder);
        assertSame(first, ServiceFactory.getService("CtTestBuffer"));
    }

    @Test
    public void unknownServiceNamesServiceAndApp() {
        try {
            ServiceFactory.getService("NoSuchService");
            // fail() is reached only if no exception was thrown. Its AssertionError is not a
            // RuntimeException, so it escapes the catch below.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("NoSuchService"));
            assertTrue(e.getMessage().contains("bos"));
        }
    }
}
