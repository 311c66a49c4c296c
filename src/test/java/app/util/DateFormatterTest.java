/*
 * Checks that DateFormatter turns ISO date-time text into a Date and back, and that it returns
 * null instead of throwing on text it cannot read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateFormatterTest {
    @Test
    public void parsesIsoDateTimeWithAndWithoutFraction() {
        Date plain = DateFormatter.parseIsoDateTime("2019-03-04T10:20:30Z");
        Calendar c = Calendar.getInstance();
        c.setTime(plain);
        assertEquals(2019, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.SECOND));

        // A fraction of six zeros must give exactly the same instant as the text without a
        // fraction.
        Date withFraction = DateFormatter.parseIsoDateTime("2019-03-04T10:20:30.000000Z");
        assertEquals(plain, withFraction);
        // Formatting and then parsing again must give back an equal Date, so the formatter's
        // output is text the parser accepts.
        assertEquals(plain, DateFormatter.parseIsoDateTime(DateFormatter.formatIsoDateTime(plain)));
    }

    @Test
    public void theSixDigitFractionIsReadAsMicroseconds() {
        Date plain = DateFormatter.parseIsoDateTime("2019-03-04T10:20:30Z");

        // ".500000" is 500000 microseconds, which is 500 ms, so the parsed time is 500 ms later
        // than the time without a fraction.
        assertEquals(plain.getTime() + 500, DateFormatter.parseIsoDateTime("2019-03-04T10:20:30.500000Z").getTime());
    }

    @Test
    public void badInputGivesNull() {
        // Day/month/year text with slashes is not ISO, so the parser gives null.
        assertNull(DateFormatter.parseIsoDateTime("04/03/2019"));
        assertNull(DateFormatter.parseDate("not a date"));
    }
}
