/*
 * Checks the Russian duration wording and the clock format against fixed strings.
 */
package dev.ixbetor.lagclear;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ixbetor.lagclear.util.TimeUtil;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void describeSecondsSaysMinutesAndSecondsInTheRightPluralForm() {
        assertEquals("5 минут", TimeUtil.describeSeconds(300));
        assertEquals("1 минуту", TimeUtil.describeSeconds(60));
        assertEquals("2 минуты", TimeUtil.describeSeconds(120));
        assertEquals("1 минуту 30 секунд", TimeUtil.describeSeconds(90));
        // 21 ends in 1 but not in 11, so it takes the singular form.
        assertEquals("21 секунду", TimeUtil.describeSeconds(21));
        assertEquals("3 секунды", TimeUtil.describeSeconds(3));
        // 660 is 11 whole minutes: 11 falls in the 11-14 exception, so it takes the third form,
        // with no seconds part.
        assertEquals("11 минут", TimeUtil.describeSeconds(660));
    }

    @Test
    void formatClockAddsHoursFromAnHourOn() {
        assertEquals("1:05", TimeUtil.formatClock(65));
        assertEquals("1:02:05", TimeUtil.formatClock(3725));
    }
}
