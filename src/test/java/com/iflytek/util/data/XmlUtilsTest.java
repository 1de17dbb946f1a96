/*
 * Tests XmlUtils in two roles: flattening a result document into a map with path-like keys, and
 * writing maps and lists of typed values to a stream and reading them back equal. Malformed
 * documents, unsupported value types, empty lists and elements missing needed attributes are
 * expected to give null or false.
 */
package com.iflytek.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {
    private static ByteArrayInputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void flattensAResult() {
        // Entities and CDATA are unescaped, so the stored values are "a&b" and "<hi>".
        HashMap<String, String> flat = XmlUtils.parseResult(
                "<result><rc>0</rc><obj><name>a&amp;b</name><c>1</c><c>2</c></obj>"
                        + "<obj><name>x</name></obj><text><![CDATA[<hi>]]></text></result>");
        Map<String, String> expected = new HashMap<>();
        expected.put("rc", "0");
        expected.put("text", "<hi>");
        // nested elements carry their index, repeated leaves get theirs appended
        expected.put("obj0name", "a&b");
        expected.put("obj0c0", "1");
        expected.put("obj0c1", "2");
        expected.put("obj1name", "x");
        assertEquals(expected, flat);
        // A lone nested element still gets index 0, which gives the key "a0b".
        assertEquals(Map.of("a0b", "x"), XmlUtils.parseResult("<r><a><b>x</b></a></r>"));
        // An unclosed element and an empty string both give null rather than a partial map.
        assertNull(XmlUtils.parseResult("<r><a></r>"));
        assertNull(XmlUtils.parseResult(""));
    }

    @Test
    public void writesAndReadsMapsAndLists() {
        Map<String, Object> map = new HashMap<>();
        map.put("s", "text <&>");
        map.put("i", 7);
        map.put("l", 1L << 40);
        map.put("b", true);
        map.put("d", 0.5);
        map.put("f", 1.5f);
        // The null entry and the long beyond the int range must come back with the same boxed
        // types, since map equality compares them.
        map.put("none", null);
        map.put("list", new ArrayList<Object>(Arrays.asList("a", 2)));
        map.put("map", new HashMap<>(Map.of("k", "v")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(XmlUtils.writeMapXml(map, out));
        assertEquals(map, XmlUtils.readMapXml(new ByteArrayInputStream(out.toByteArray())));

        List<Object> list = new ArrayList<>(Arrays.asList("x", 3, new HashMap<>(Map.of("k", 1))));
        out = new ByteArrayOutputStream();
        assertTrue(XmlUtils.writeListXml(list, out));
        assertEquals(list, XmlUtils.readListXml(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void badDocumentsAndValuesFail() {
        // A value of a type the writer does not handle makes writing fail; an empty list is
        // refused as well.
        assertFalse(XmlUtils.writeMapXml(Map.of("o", new Object()), new ByteArrayOutputStream()));
        assertFalse(XmlUtils.writeListXml(new ArrayList<>(), new ByteArrayOutputStream()));
        assertNull(XmlUtils.readMapXml(in("<list><string>a</string></list>")));
        // Each read is expected to give null: wrong root element, an int value that is not a
        // number, a map entry without a name, an unknown element type and a truncated document.
        assertNull(XmlUtils.readMapXml(in("<map><int name=\"i\" value=\"x\"/></map>")));
        assertNull(XmlUtils.readMapXml(in("<map><string>no name</string></map>")));
        assertNull(XmlUtils.readListXml(in("<list><date value=\"1\"/></list>")));
        assertNull(XmlUtils.readListXml(in("<list><int value=\"1\">")));
    }
}
