/*
 * Verifies that the application installs the CrashHandler singleton as the default
 * uncaught-exception handler, that it saves the trace of a worker thread's crash, and that
 * getSaveTrace returns that trace only on the first read.
 */
package com.melnotia.my_common_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Application installs the crash handler; a crash's trace is kept and read back once. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashIsSavedAndReadBackOnce() throws Exception {
        CrashHandler handler = CrashHandler.Companion.getInstance();
        // The Application installed the singleton at startup; nothing in the test registers it.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        Thread crashing = new Thread(() -> {
            // The exception escapes the thread's run, so the default uncaught handler receives it.
            throw new IllegalStateException("boom in the worker");
        });
        crashing.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the trace is
        // already saved.
        crashing.join();

        String trace = handler.getSaveTrace();
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom in the worker"));
        // Reading the trace clears it, so a second read returns the empty string.
        assertEquals("", handler.getSaveTrace());
    }
}
