/*
 * Robolectric test of AutoDump against a loopback server socket on a free port, which serves as
 * the configured host. dump() must write autodump.txt under the AutoDump folder of FileUtils' root
 * path and send the same text to the host. After setCrashed(true), one more dump must leave a
 * single crash_ file containing CRASHED.
 */
package GeneralFunction.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GeneralFunction.file.FileUtils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AutoDumpTest {

    @Test
    public void dumpsToItsFolderAndTheConfiguredHostAndKeepsCrashDumps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtils.getRootPath(), "AutoDump");
        // Port 0 picks a free port. With the 5 s timeout, accept throws instead of hanging if
        // nothing connects.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host.setSoTimeout(5000);
            AutoDump dump = new AutoDump(context, "127.0.0.1", host.getLocalPort(), 10);
            dump.dump();
            String sent;
            try (Socket socket = host.accept()) {
                // readAllBytes returns only at end of stream, so this needs AutoDump to close its
                // side after sending.
                sent = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
            String kept = new String(Files.readAllBytes(new File(dir, "autodump.txt").toPath()), StandardCharsets.UTF_8);
            assertEquals(kept, sent);
            assertTrue(kept.contains(context.getPackageName()));

            dump.setCrashed(true);
            dump.dump();
            // The crash dump connects as well, so that connection is accepted and closed.
            host.accept().close();
        }
        String[] crashes = dir.list((d, name) -> name.startsWith("crash_"));
        // Exactly one crash_ file is expected, from the single dump made after setCrashed(true).
        assertEquals(1, crashes.length);
        assertTrue(new String(Files.readAllBytes(new File(dir, crashes[0]).toPath())).contains("CRASHED"));
    }
}
