package dev.ixbetor.lagclear.util;

import java.util.Locale;

/**
 * Time wording for chat and the HUD: Russian minutes and seconds for the {time} placeholder of
 * the warning templates, and a compact clock.
 */
public final class TimeUtil {

    private TimeUtil() {}

    /**
     * Minutes and seconds in words, with the Russian plural form each number takes after it:
     * 60 gives "1 минуту", 120 "2 минуты", 300 "5 минут" and 90 "1 минуту 30 секунд".
     */
    public static String describeSeconds(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        String secondsText = rest + " " + plural(rest, "секунду", "секунды", "секунд");
        // Whole minutes leave the seconds out; under a minute only the seconds are said.
        if (minutes == 0) return secondsText;
        String minutesText = minutes + " " + plural(minutes, "минуту", "минуты", "минут");
        return rest == 0 ? minutesText : minutesText + " " + secondsText;
    }

    /** 1, 21, 31... take the first form, 2-4, 22-24... the second, the rest and 11-14 the third. */
    private static String plural(int n, String one, String few, String many) {
        int lastTwo = n % 100;
        int last = n % 10;
        if (lastTwo >= 11 && lastTwo <= 14) return many;
        if (last == 1) return one;
        return last >= 2 && last <= 4 ? few : many;
    }

    /** "m:ss" under an hour and "h:mm:ss" from an hour on: 65 gives "1:05", 3725 "1:02:05". */
    public static String formatClock(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int rest = seconds % 60;
        return hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.ROOT, "%d:%02d", minutes, rest);
    }
}
