/*
 * Drives CosFileModel through its checks, cursor and path builders, using real files in a JUnit
 * temporary folder, and calls LogcatReader once. Each test creates its files first, then builds a
 * model and asserts counts, error text and paths. The expected strings pin the exact message
 * wording and path layout, so a change to either format has to be matched here. Because it extends
 * AppTestBase, the app is launched before every test.
 */
package com.brimemex.android.library.debugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimemex.android.library.debugsdk.model.CosFileModel;
import com.brimemex.android.library.debugsdk.util.DeviceInfo;
import com.brimemex.android.library.debugsdk.util.LogcatReader;
import com.brimemex.lingxiao.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The debug SDK's upload batch (checks, cursor, errors, paths) and its logcat reader, in the
 * running app.
 */
public class DebugSdkTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes size zero bytes, since only the length matters, e.g. 2048 bytes against a 1024 limit.
     */
    private File file(String name, int size) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void eachFileIsCheckedAndFailuresStayListed() throws Exception {
        File ok = file("a.log", 10);
        File big = file("big.log", 2048);
        File locked = file("locked.log", 1);
        // Asserting that permission removal worked makes the test fail outright if the filesystem
        // refuses, rather than silently losing the read-check case.
        assertTrue(locked.setReadable(false));
        File missing = new File(folder.getRoot(), "missing.log");
        // Of the six entries, only the null is not counted, which gives 5; the missing file, the
        // directory and the unreadable file stay listed with errors.
        CosFileModel model = new CosFileModel(Arrays.asList(ok, null, missing, folder.getRoot(), locked, big),
                "u1", "p1", "android", "main", "proj", 2, 0, "sub");
        assertEquals(5, model.getFileCount());
        // isValid stays true even though three entries carry errors.
        assertTrue(model.isValid());
        String errors = model.getErrorMessages();
        assertTrue(errors.contains("path:" + missing.getAbsolutePath() + ", errorMsg:the file not exists\n"));
        assertTrue(errors.contains("errorMsg:the path is not a file"));
        // Root reads any file, so the read check only fails elsewhere.
        assertEquals(System.getProperty("user.name").equals("root") ? 0 : 1, countOf(errors, "read permission"));
        // The list constructor takes no size-limit argument, and the 2048-byte file produces no
        // error here.
        assertFalse(errors.contains("big.log"));

        // The string-path constructor with a 1024 limit marks 2048 as too large, and its message
        // states both sizes in bytes.
        CosFileModel limited = new CosFileModel(big.getAbsolutePath(), "u1", "p1", "android", "main", "proj", 2, 1, "sub", 1024);
        assertTrue(limited.isSingleMode());
        assertEquals("the file size is 2048 B,with a maximum of 1024 B", limited.getCurrentError());

        // An empty path gives no entries: the model is invalid with count 0, and getErrorMessages
        // and getCurrentFilePath return null rather than empty strings.
        CosFileModel empty = new CosFileModel("", "u1", "p1", "android", "main", "proj", 2, 1, "sub", 0);
        assertFalse(empty.isValid());
        assertNull(empty.getErrorMessages());
        assertEquals(0, empty.getFileCount());
        assertNull(empty.getCurrentFilePath());
    }

    private static int countOf(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts matches even at
        // the very end, e.g. "a x b x" split on "x" gives 3 pieces, so 2. part is read as a regex,
        // so it must hold no special characters.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void cursorWalksTheEntriesAndKeepsTheFirstError() throws Exception {
        File a = file("a.txt", 1);
        File b = file("b.txt", 1);
        // Two readable files make a list model that is not in single mode, with the cursor on the
        // first entry.
        CosFileModel model = new CosFileModel(Arrays.asList(a, b), "u", "p", "android", "dev", "proj", 1, 1, "s");
        assertFalse(model.isSingleMode());
        assertEquals(a, model.getCurrentFile());
        // setCurrentErrorIfEmpty sets a value only when no error is held, so "second" is ignored,
        // while setCurrentError overwrites.
        model.setCurrentErrorIfEmpty("upload failed");
        model.setCurrentErrorIfEmpty("second");
        assertEquals("upload failed", model.getCurrentError());
        model.setCurrentError("replaced");
        assertEquals("replaced", model.getCurrentError());
        // While the cursor is on an entry, the model is not exhausted and no reset happens.
        assertFalse(model.resetIndexIfExhausted());
        model.moveToNext();
        assertEquals(b.getAbsolutePath(), model.getCurrentFilePath());
        // Moving past the last entry gives a null path and a null error instead of throwing.
        // resetIndexIfExhausted then returns true and puts the cursor back at 0.
        model.moveToNext();
        assertNull(model.getCurrentFilePath());
        assertNull(model.getCurrentError());
        assertTrue(model.resetIndexIfExhausted());
        assertEquals(0, model.getCurrentIndex());
    }

    @Test
    public void uploadPathsCarryTheAppVersionAndDevice() throws Exception {
        File a = file("a.txt", 1);
        File missing = new File(folder.getRoot(), "gone.txt");
        // The second entry does not exist, yet it still gets a path, which shows paths are
        // assigned to failing entries too.
        CosFileModel model = new CosFileModel(Arrays.asList(a, missing), "u9", "p3", "android", "dev", "proj", 1, 0, "crash");
        model.assignCustomPaths("https://bucket/");
        // The version segments are written out literally, so they must change whenever the app
        // under test reports different values.
        assertEquals("https://bucket/customFile/proj/p3/android/1.4.1.0/1.3.0(260)/u9/a.txt,"
                + "https://bucket/customFile/proj/p3/android/1.4.1.0/1.3.0(260)/u9/gone.txt", model.joinCustomPaths());
        // After assignLogPaths, the first entry's path uses logFile without the version segments;
        // the join two steps later shows the second entry got a logFile path as well.
        model.assignLogPaths("https://bucket/");
        assertEquals("https://bucket/logFile/proj/p3/android/u9/a.txt", model.getCurrentCustomPath());
        // assignCustomSubPaths rewrote only the existing file, using the sub value passed last to
        // the constructor and the DeviceInfo text; the missing file kept its log path.
        model.assignCustomSubPaths("https://bucket/");
        assertEquals("https://bucket/customFile/proj/p3/android/1.4.1.0/1.3.0(260)/crash/" + DeviceInfo.getInfo() + "/a.txt,"
                + "https://bucket/logFile/proj/p3/android/u9/gone.txt", model.joinCustomPaths());
    }

    @Test
    public void logcatReaderReportsWhatItCouldNotRun() {
        // The test name and assertion expect the text to name the logcat command it tried to run,
        // and to end in a newline.
        String text = LogcatReader.readLogcat();
        assertTrue(text, text.contains("/system/bin/logcat"));
        assertTrue(text.endsWith("\n"));
    }
}
