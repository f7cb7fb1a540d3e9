/*
 * Checks two CollectionUtils helpers: reading a URL's query into a map, and joining a list into
 * comma-separated text.
 */
package il.co.calrivia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;

public class CollectionUtilsTest {

    @Test
    public void urlParamsKeepAnEmptyValue() {
        // TreeMap sorts the keys so the string form is stable. "ref=" must map to an empty string
        // instead of being dropped.
        assertEquals("{page=3, ref=}", String.valueOf(new TreeMap<>(CollectionUtils.url2ParamsList("ifeel://page?page=3&ref="))));
    }

    @Test
    public void csvOfAListEndingWithARepeatedValueHasNoTrailingComma() {
        // The repeated 1 at the end must still be written, with no trailing comma after it.
        assertEquals("1,2,1", CollectionUtils.list2csv(Arrays.asList(1, 2, 1)));
    }
}
