/*
 * Uses the local server from LocalServerTestBase, which provides server, loginAs and await. The
 * first test writes log lines and checks the log file. It then advances the main looper so the
 * launch upload sends the file and posts an analyze_log report. After one server call, a
 * five-minute idle must send trace rows. The second test logs in over the push socket, pushes
 * CALL_REPORT and expects a developer-pull upload.
 */
package com.melnotia.maimai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melnotia.log.Logger;
import com.melnotia.maimai.net.LocalServerTestBase;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.notify.NotifyIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app's start sets LogManager up: log lines reach its log file, which is uploaded to object
 * storage after launch, or when the server asks by push, and reported to the server with its URL;
 * each server call leaves trace rows that the periodic upload sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends LocalServerTestBase {

    @Test
    public void logsAreWrittenAndLogManagerUploadsThem() throws Exception {
        loginAs(10001);
        // The log file sits under the app's cache directory, so each Robolectric run starts
        // without one.
        File logFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs/kito.log");
        Logger.getLogger("LogUploadTest").i("entered room count=%s", 3);
        Logger.e(new IllegalStateException("bad state"), "failed");
        String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // A header line comes before the entries; the %s in the format string is filled, giving
        // count=3.
        assertTrue(log.startsWith("uid=0, version=1.0.0"));
        assertTrue(log.contains("I/LogUploadTest: entered room count=3"));
        assertTrue(log.contains("IllegalStateException: bad state"));

        // Five seconds after launch: the trace database opens and the launch upload runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // await polls up to 10000 ms, because the upload and its report complete off the main
        // looper.
        await(10000, () -> !server.state.clientErrors.isEmpty());
        JsonObject report = server.state.clientErrors.get(0);
        assertEquals("analyze_log", report.get("type").getAsString());
        assertEquals("isLaunchUpload", report.get("msg").getAsString());
        assertEquals(10001, report.get("uid").getAsLong());
        // The report's logFileUrl is a URI whose path is the local file that the test server
        // stored. Its path includes the launch folder and the uid.
        File uploaded = new File(Uri.parse(report.get("logFileUrl").getAsString()).getPath());
        assertTrue(uploaded.getPath().contains("kito-error-log-eu/log/launch/10001/"));
        String sent = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent.contains("entered room count=3"));
        // Once uploaded, the local file no longer holds the earlier entry, so the next upload does
        // not resend it.
        assertFalse(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).contains("entered room"));

        // A call leaves its trace rows; the next periodic upload sends them.
        boolean[] answered = new boolean[1];
        // The one-element array is a mutable holder the lambda can set.
        MaiMaiAgent.getEnterRoomInfo(20001).subscribe(r -> answered[0] = true);
        await(5000, () -> answered[0]);
        // Five minutes of looper time is enough for the periodic trace upload to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Trace lines marked |he| carry the called path; an |hs| line must be present too.
        await(10000, () -> server.state.traceLines.stream().anyMatch(l -> l.contains("|he|") && l.contains("/room/effective/enter")));
        assertTrue(server.state.traceLines.stream().anyMatch(l -> l.contains("|hs|")));
    }

    @Test
    public void theServerAsksForTheLogsByPush() throws Exception {
        loginAs(10001);
        MaiMaiAgent.userLogin().subscribe();
        // Waits until the push socket has subscribed once; a push sent earlier would reach no one.
        await(5000, () -> server.push.subscribes == 1);
        Logger.getLogger("LogUploadTest").i("before the pull");

        server.push.toUser(10001, NotifyIds.CALL_REPORT, new JsonObject());
        await(10000, () -> !server.state.clientErrors.isEmpty());
        // Closes the socket opened by userLogin once the report is in.
        WebSocketUtils.disconnect();
        JsonObject report = server.state.clientErrors.get(0);
        assertEquals("isDeveloperPull", report.get("msg").getAsString());
        File uploaded = new File(Uri.parse(report.get("logFileUrl").getAsString()).getPath());
        // A pushed request lands under the pull folder instead of launch.
        assertTrue(uploaded.getPath().contains("kito-error-log-eu/log/pull/10001/"));
        assertTrue(new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8).contains("before the pull"));
    }
}
