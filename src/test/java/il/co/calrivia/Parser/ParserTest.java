/*
 * Tests of Parser, which reads typed values from JSONObject and Cursor rows, each with a default.
 * The first test checks that the default's type picks the conversion, and that null, absent or
 * unconvertible values give the default back. The second test covers building lists and maps from
 * a template object, merging into a string map, nested conversion and cursor reads.
 */
package il.co.calrivia.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import il.co.calrivia.server_request_data.Language;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working android and org.json classes, which the plain Android jar only
 * stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void valuesTakeTheTypeOfTheirDefaultOrGiveTheDefault() throws JSONException {
        JSONObject json = new JSONObject("{\"count\":\"12\",\"big\":4000000000,\"ratio\":\"0.5\",\"on\":\"true\",\"off\":0,"
                + "\"name\":7,\"nothing\":null,\"object\":{\"a\":1},\"array\":[1,2]}");

        // "12" is a string, yet an int default reads it as 12: the default's type decides the
        // conversion, not the JSON type.
        assertEquals(12, (int) Parser.jsonParse(json, "count", 0));
        assertEquals(4000000000L, (long) Parser.jsonParse(json, "big", 0L));
        // 4000000000 is above Integer.MAX_VALUE. A long default reads it, but an int default gets
        // the default -1 back.
        assertEquals(-1, (int) Parser.jsonParse(json, "big", -1));
        assertEquals(0.5, Parser.jsonParse(json, "ratio", 0.0), 0);
        // "true" and 0 both convert to booleans: the string gives true and the number 0 gives
        // false.
        assertTrue(Parser.jsonParse(json, "on", false));
        assertFalse(Parser.jsonParse(json, "off", true));
        // A number read with a String default comes back as its text.
        assertEquals("7", Parser.jsonParse(json, "name", ""));
        // JSON null counts the same as a missing key.
        assertEquals("none", Parser.jsonParse(json, "nothing", "none"));
        assertEquals("none", Parser.jsonParse(json, "absent", "none"));
        // An object cannot convert to an int, so 3 comes back; with a JSONObject or JSONArray
        // default, the nested value itself comes back.
        assertEquals(3, (int) Parser.jsonParse(json, "object", 3));
        assertEquals(1, Parser.jsonParse(json, "object", Parser.createTempJsonObject()).getInt("a"));
        assertEquals(2, Parser.jsonParse(json, "array", Parser.createTempJsonArray()).length());
    }

    @Test
    public void listsMapsAndCursorValuesAreBuiltLikeTheirTemplate() throws JSONException {
        // the general declaration's error lists come as objects
        assertEquals(Arrays.asList(9, 3), Parser.createList(new JSONObject("{\"0\":9,\"1\":\"3\",\"2\":\"x\"}"), -1));
        // The string "en" is not an object, so the array yields only one Language.
        List<Language> languages = Parser.createList(new JSONArray("[{\"id\":1,\"name\":\"English\"},\"en\"]"), new Language());
        assertEquals(1, languages.size());
        assertEquals("English", languages.get(0).getName());
        HashMap<String, Language> byCode = Parser.createHashMap(new JSONObject("{\"en\":{\"id\":1,\"name\":\"English\"}}"), new Language());
        // The numeric id 1 comes back as "1".
        assertEquals("1", byCode.get("en").getId());

        HashMap<String, String> texts = new HashMap<>(Collections.singletonMap("kept", "yes"));
        // Merges into the given map: existing keys stay, numbers become their text and null values
        // are left out.
        Parser.getHashMapFromJson(texts, new JSONObject("{\"alert_confirm\":\"OK\",\"days\":3,\"gone\":null}"));
        Map<String, String> expected = new HashMap<>();
        expected.put("kept", "yes");
        expected.put("alert_confirm", "OK");
        expected.put("days", "3");
        assertEquals(expected, texts);

        Map<String, Object> nested = Parser.jsonToMap(new JSONObject("{\"a\":{\"b\":[1,{\"c\":null}]}}"));
        // The conversion recurses through arrays too: the object inside the array becomes a map,
        // and JSON null becomes Java null inside it.
        assertEquals(Collections.singletonMap("b", Arrays.asList(1, Collections.singletonMap("c", null))), nested.get("a"));

        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "empty"});
        cursor.addRow(new Object[]{"Menu", null});
        // The cursor must sit on a row before any read.
        cursor.moveToFirst();
        assertEquals("Menu", Parser.cursorStringParse(cursor, "name", ""));
        // A SQL null cell and a column the cursor lacks both give the default.
        assertEquals("-", Parser.cursorStringParse(cursor, "empty", "-"));
        assertEquals("-", Parser.cursorStringParse(cursor, "missing", "-"));
    }
}
