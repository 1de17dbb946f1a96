/*
 * Tests FileUtil2's text and byte file helpers in a temporary folder, including creation of
 * missing parent folders, plus in-memory byte helpers and choosing a base name that clashes with
 * no file of the given extensions.
 */
package com.iflytek.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtil2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadsAndAppends() {
        String path = tmp.getRoot() + "/a.txt";
        assertTrue(FileUtil2.writeText("one", path, false));
        // Without append an existing file is not overwritten and false is returned; append then
        // adds to the end.
        assertFalse(FileUtil2.writeText("two", path, false));
        assertTrue(FileUtil2.writeText("+two", path, true));
        assertEquals("one+two", FileUtil2.readTextFile(path));
        // With these flags the earlier text is replaced by the two bytes, as the read-back shows.
        assertTrue(FileUtil2.writeFile(path, new byte[] {1, 2}, true, false));
        assertArrayEquals(new byte[] {1, 2}, FileUtil2.readFileBytes(path));
        assertNull(FileUtil2.readFileBytes(tmp.getRoot() + "/none"));
        assertNull(FileUtil2.readTextFile(tmp.getRoot() + "/none"));

        // The parent folders deep/dir do not exist yet and are created by the write.
        FileUtil2.writeBytes(new byte[] {7}, tmp.getRoot() + "/deep/dir/b.bin");
        assertArrayEquals(new byte[] {7}, FileUtil2.readBytes(new File(tmp.getRoot(), "deep/dir/b.bin")));
        assertTrue(FileUtil2.ensureFile(tmp.getRoot() + "/new/dir", "c.txt"));
        assertTrue(new File(tmp.getRoot(), "new/dir/c.txt").isFile());

        PrintWriter writer = FileUtil2.openWriter(new File(tmp.getRoot(), "c/d.txt"), false);
        writer.print("w");
        writer.close();
        // Opening a writer on a file that already exists, without append, gives null.
        assertNull(FileUtil2.openWriter(new File(tmp.getRoot(), "c/d.txt"), false));
    }

    @Test
    public void bytesAndUniqueNames() {
        assertArrayEquals(new byte[] {1, 2, 3},
                FileUtil2.readStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), true));
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtil2.concat(new byte[] {1}, new byte[] {2, 3}));
        assertArrayEquals(new byte[] {2, 3}, FileUtil2.concat(null, new byte[] {2, 3}));
        // Arguments 1 and 1 select the single byte at index 1.
        assertArrayEquals(new byte[] {2}, FileUtil2.copyRange(new byte[] {1, 2, 3}, 1, 1));

        String prefix = tmp.getRoot() + "/rec";
        // With no file under either extension the prefix comes back unchanged; once rec.spx
        // exists, a name of the prefix plus "-" is returned for which neither file exists.
        assertEquals(prefix, FileUtil2.uniqueFileName(prefix, ".pcm", ".spx"));
        FileUtil2.createFile(prefix + ".spx");
        String unique = FileUtil2.uniqueFileName(prefix, ".pcm", ".spx");
        assertTrue(unique.startsWith(prefix + "-"));
        assertFalse(new File(unique + ".pcm").exists() || new File(unique + ".spx").exists());
    }
}
