/*
 * Checks the DateUtils helpers: formatting and parsing with a pattern, parseDate on texts, Dates,
 * numbers and other objects, and splitting durations into days, hours, minutes and seconds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The date helpers the timeline and tabs format and parse their dates with. */
class DateUtilsTest {

    @Test
    void dateFormattedWithAPatternParsesBackToTheSameTime() {
        Date d = DateUtils.parseDateWith("2024-03-05 14:30", "yyyy-MM-dd HH:mm");
        // The time parsed with one pattern is formatted with a day-first pattern, and the hours
        // and minutes survive the trip.
        assertEquals("05.03.2024 14:30", DateUtils.formatDateWith(d, "dd.MM.yyyy HH:mm"));
        // A null date formats as the empty string, not null.
        assertEquals("", DateUtils.formatDateWith(null, "yyyy"));
    }

    @Test
    void unparsableTextGivesNoDate() {
        assertNull(DateUtils.parseDateWith("not a date", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate(""));
        // A Double is not taken as milliseconds; only the long below is.
        assertNull(DateUtils.parseDate(3.5));
    }

    @Test
    void datesAndMillisAreTakenAsTheyAre() {
        Date d = new Date(123456789L);
        // A Date comes back as the same instance, and a long is read as epoch milliseconds.
        assertSame(d, DateUtils.parseDate(d));
        assertEquals(d, DateUtils.parseDate(123456789L));
    }

    @Test
    void durationsSplitIntoDaysHoursMinutesSeconds() {
        // 86400 + 7200 + 180 + 4 = 93784 seconds, which splits into 1 day, 2 hours, 3 minutes and
        // 4 seconds.
        assertArrayEquals(new long[] {1, 2, 3, 4}, DateUtils.splitDuration(86400 + 2 * 3600 + 3 * 60 + 4));
        assertArrayEquals(new long[] {0, 0, 0, 59}, DateUtils.splitDuration(59));
        assertEquals(2.0, DateUtils.daysBetween(new Date(0), new Date(2L * 86400000)));
        // 36 hours is 1.5 days, so daysBetween keeps the fraction of a day.
        assertEquals(1.5, DateUtils.daysBetween(new Date(0), new Date(36L * 3600000)));
    }
}
