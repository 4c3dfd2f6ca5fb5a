/*
 * Checks JsonUtils' typed reads on an option object, and that a missing key, text that is not
 * JSON, or a value of the wrong type gives the default instead of throwing.
 */
package net.quamebex.webview.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void readsBridgeMessage() {
        String option = "{\"count\":3,\"isCut\":true,\"orderInfo\":\"a=1\"}";
        assertEquals("a=1", JsonUtils.toString(option, "orderInfo"));
        assertEquals(3, JsonUtils.toInt(option, "count"));
        assertTrue(JsonUtils.toBoolean(option, "isCut"));
    }

    @Test
    public void missingKeyOrBadJsonGivesDefault() {
        // A missing key gives the empty string, not null.
        assertEquals("", JsonUtils.toString("{}", "type"));
        // Text that is not JSON gives 0 rather than an exception.
        assertEquals(0, JsonUtils.toInt("not json", "count"));
        // A string value under a boolean key gives false.
        assertFalse(JsonUtils.toBoolean("{\"isCut\":\"x\"}", "isCut"));
    }
}
