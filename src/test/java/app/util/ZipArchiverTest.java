/*
 * Tests ZipArchiver by writing real files into a JUnit temporary folder, packing them with
 * writeZip, and reading the archive back with java.util.zip.ZipFile. One test checks each entry's
 * name and exact bytes. The other passes a path that was never written and only requires writeZip
 * to return without throwing.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {

    /**
     * TemporaryFolder creates a fresh directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Content is written as UTF-8, the same charset the assertions use to build the
            // expected bytes.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // A single read may return fewer bytes than the entry holds, so the loop reads until
            // -1 marks the end of the entry.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The logs to share are packed into one zip, each under its own file name with its content. */
    @Test
    public void packsEachLogUnderItsFileName() throws IOException {
        StringBuilder longLog = new StringBuilder();
        // Each of the 500 lines is at least seven bytes, giving 3500 bytes or more, so read has to
        // loop past its 1024-byte buffer several times.
        for (int i = 0; i < 500; i++) {
            longLog.append("line ").append(i).append('\n');
        }
        File first = write("App_20261216.log", longLog.toString());
        File second = write("Sync_20261216.log", "sync done");
        File zipFile = new File(folder.getRoot(), "logs.zip");

        new ZipArchiver(zipFile.getPath(), new String[]{first.getPath(), second.getPath()}).writeZip();

        try (ZipFile zip = new ZipFile(zipFile)) {
            assertEquals(2, zip.size());
            assertArrayEquals(longLog.toString().getBytes(StandardCharsets.UTF_8),
                    read(zip, zip.getEntry("App_20261216.log")));
            assertArrayEquals("sync done".getBytes(StandardCharsets.UTF_8),
                    read(zip, zip.getEntry("Sync_20261216.log")));
            // Entries are stored under the bare file name, so a lookup by the full path finds
            // nothing.
            assertNull(zip.getEntry(first.getPath()));
        }
    }

    /** A log that vanished before packing is logged and the share goes on without throwing. */
    @Test
    public void missingLogIsLoggedNotThrown() throws IOException {
        File kept = write("App.log", "kept");
        File zipFile = new File(folder.getRoot(), "logs.zip");

        // gone.log is never created, and the test has no assertion, so it passes unless writeZip
        // throws.
        new ZipArchiver(zipFile.getPath(),
                new String[]{kept.getPath(), new File(folder.getRoot(), "gone.log").getPath()}).writeZip();
    }
}
