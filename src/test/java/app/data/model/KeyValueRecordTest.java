/*
 * Checks that a second save for a key replaces the first value, and that load gives null for a key
 * that was never saved.
 */
package app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KeyValueRecordTest {
    @Test
    public void saveCreatesThenUpdatesTheValueOfAKey() {
        KeyValueRecord.save("com.example.Theme", "2019-01-01T00:00:00Z");
        KeyValueRecord.save("com.example.Theme", "2019-02-01T00:00:00Z");

        assertEquals("2019-02-01T00:00:00Z", KeyValueRecord.load("com.example.Theme"));
        assertNull(KeyValueRecord.load("com.example.Song"));
    }
}
