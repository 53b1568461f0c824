/*
 * Drives CrashBackend's upload against the replacement servers and checks where the report lands
 * and how an unreachable collector is reported. Before each test the AGConnect init provider is
 * set up and CrashCollector's record is cleared, so reports().get(0) is this test's upload. The
 * upload is a Task that completes off the main thread, so waitFor idles the main looper until
 * isComplete holds.
 */
package com.huawei.agconnect.crash.internal.backend;

import com.huawei.agconnect.AGConnectInitProvider;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.hmf.tasks.Task;
import com.ralroto.door.AppTest;
import com.ralroto.stubs.servers.CrashCollector;
import com.ralroto.stubs.servers.ServersListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Crash upload: to the first collector of agconnect-services.json that resolves. */
public class CrashBackendTest extends AppTest {
    /**
     * One fixed report, shared by both tests.
     */
    private final CrashUploadRequest report = new CrashUploadRequest("door", "com.ralroto.door",
            "java.lang.IllegalStateException", "camera lost", "at DetectActivity.onResume", 1L);

    @Before
    public void agconnect() {
        // Sets up the provider with this authority under Robolectric before any upload.
        Robolectric.setupContentProvider(AGConnectInitProvider.class, "com.ralroto.door.agconnect");
        CrashCollector.reset();
    }

    @Test
    public void uploadsDeflatedToTheFirstCollectorThatResolves() throws Exception {
        Task<Void> upload = CrashBackend.getInstance().upload(app(), report);
        waitFor("upload", upload::isComplete);
        assertTrue(String.valueOf(upload.getException()), upload.isSuccessful());
        Map<String, String> received = CrashCollector.reports().get(0);
        // The collector records the host it was reached on and the body it received.
        assertEquals("collector-drcn.agc-crash-backup.example", received.get("host"));
        assertTrue(received.get("body"), received.get("body").contains("\"exceptionMessage\":\"camera lost\""));
    }

    @Test
    public void aCollectorThatDoesNotAnswerIsANetworkError() throws Exception {
        // Stops every replacement server. The finally block restarts them even if an assertion
        // fails, so later tests still have servers.
        ServersListener.stopAll();
        try {
            Task<Void> upload = CrashBackend.getInstance().upload(app(), report);
            waitFor("upload", upload::isComplete);
            assertTrue(upload.getException() instanceof AGCNetworkException);
            assertEquals(1, ((AGCNetworkException) upload.getException()).getCode());
        } finally {
            ServersListener.startAll();
        }
    }
}
