/*
 * Checks FileUtils end to end on one file under the app's disk cache directory: writing,
 * appending, reading, overwriting and deleting. The steps must run in this order, since each one
 * reads the state the last one left.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldatia.tvtracker.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void writesAppendsReadsAndDeletes() {
        File dir = new File(FileUtils.getDiskCacheDir(RuntimeEnvironment.getApplication()), "tracker");
        String path = new File(dir, "log.txt").getPath();

        // Writing an empty string reports false.
        assertFalse(FileUtils.writeStringToFile("", dir.getPath(), path, false));
        assertTrue(FileUtils.writeStringToFile("a", dir.getPath(), path, true));
        assertTrue(FileUtils.writeStringToFile("b\nc", dir.getPath(), path, true));
        // Each appended write reads back followed by ||, and the line break inside b\nc does not
        // survive.
        assertEquals("a||bc||", FileUtils.readFile(path));
        assertTrue(FileUtils.writeStringToFile("  new  ", dir.getPath(), path, false));
        // An overwrite replaces the appended text, and the spaces around new are gone.
        assertEquals("new", FileUtils.readFile(path));

        assertTrue(FileUtils.deleteFile(path));
        // A second delete returns false, and reading the missing file gives null.
        assertFalse(FileUtils.deleteFile(path));
        assertNull(FileUtils.readFile(path));
    }
}
