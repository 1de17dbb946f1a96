/*
 * Tests INI reading and writing: a sectioned map saved into a subfolder that does not exist yet
 * and parsed back unchanged, section rules on an in-memory stream, and key-value saving that will
 * not overwrite an existing file unless appending.
 */
package com.iflytek.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IniUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ByteArrayInputStream utf8(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void savesAndReadsSections() throws Exception {
        HashMap<String, HashMap<String, String>> ini = new HashMap<>();
        // A value containing '=' and non-ASCII text must both survive the save and parse round
        // trip unchanged.
        ini.put("server", new HashMap<>(Map.of("host", "127.0.0.1", "url", "a=b")));
        ini.put("user", new HashMap<>(Map.of("name", "小明")));
        String path = tmp.getRoot() + "/conf/app.ini";
        assertTrue(IniUtils.saveHashMapIni(ini, path, false));
        assertEquals(ini, IniUtils.parseIni(path));
        assertNull(IniUtils.parseIni(tmp.getRoot() + "/missing.ini"));
    }

    @Test
    public void sectionRules() {
        // Input holds a byte order mark, a key before any section, a comment line, a value
        // containing '=', a blank line, an empty header, a repeated [b] and a line with no key.
        HashMap<String, HashMap<String, String>> ini = IniUtils.parseIni(utf8(
                "\uFEFFlost=1\n[a]\n# note\nk = v = w\n\n[]\nx=1\n[b]\ny=1\n[b]\nz=2\n=3\n"));
        // keys before any section are dropped; "[]" keeps the previous section; a repeated
        // section replaces the earlier one
        assertEquals(2, ini.size());
        // Spaces around the first '=' are trimmed, so "k = v = w" gives key k and value "v = w".
        assertEquals(Map.of("k", "v = w", "x", "1"), ini.get("a"));
        assertEquals(Map.of("z", "2"), ini.get("b"));
        // the key-value form ignores sections
        assertEquals(Map.of("k", "v = w", "x", "1", "y", "1", "z", "2"),
                IniUtils.parseKeyValueIni(utf8("[a]\nk=v = w\nx=1\n[b]\ny=1\nz=2\n")));
    }

    @Test
    public void appendAddsToTheFileAndPlainSaveKeepsAnExistingOne() {
        File file = new File(tmp.getRoot(), "kv.ini");
        Map<String, String> first = new LinkedHashMap<>(Map.of("a", "1"));
        assertTrue(IniUtils.saveKeyValueIni(first, file, false));
        // Saving without append onto an existing file fails and leaves it as it was, as the final
        // parse still shows a=1.
        assertFalse(IniUtils.saveKeyValueIni(Map.of("a", "9"), file, false));
        assertTrue(IniUtils.saveKeyValueIni(Map.of("b", "2"), file, true));
        assertEquals(Map.of("a", "1", "b", "2"), IniUtils.parseKeyValueIni(file));
    }
}
