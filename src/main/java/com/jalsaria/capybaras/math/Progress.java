/*
 * Keeps play statistics in SharedPreferences: a total, per-mode counts, a per-day count keyed by
 * the current local date, a first-try count and a per-lesson score capped at 5. solved(...)
 * records one finished task through a single editor, and summary builds a text report from the
 * same keys.
 */
package com.jalsaria.capybaras.math;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Progress {
    final SharedPreferences prefs;
    Progress(SharedPreferences p) { prefs = p; }
    String day() { return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()); }
    int solved() { return prefs.getInt("solved", 0); }
    int today() { return prefs.getInt("day_" + day(), 0); }
    int independent() { return prefs.getInt("independent", 0); }
    int lesson(int id) { return prefs.getInt("lesson_" + id, 0); }
    /**
     * Lesson 0 is always open; lesson n opens once lesson n−1 reaches the cap of 5.
     */
    boolean unlocked(int id) { return id == 0 || lesson(id - 1) >= 5; }
    void solved(int mode, boolean clean, int lesson) {
        SharedPreferences.Editor e = prefs.edit().putInt("solved", solved() + 1).putInt("mode_" + mode, prefs.getInt("mode_" + mode, 0) + 1).putInt("day_" + day(), today() + 1);
        if (clean) e.putInt("independent", independent() + 1);
        // A negative lesson skips lesson tracking; if lesson_2 is already 5, another solve keeps
        // it at 5.
        if (lesson >= 0) e.putInt("lesson_" + lesson, Math.min(5, lesson(lesson) + 1));
        e.apply();
    }
    String summary() {
        return "Решено заданий: " + solved() +
            "\nСамостоятельно, с первой попытки: " + independent() +
            "\nСегодня: " + today() +
            "\n\nЗанятия:" +
            "\nАбакус — " + prefs.getInt("mode_0", 0) +
            "\nФлэш-карты — " + prefs.getInt("mode_1", 0) +
            "\nАнзан — " + prefs.getInt("mode_2", 0) +
            "\nСтолбики — " + prefs.getInt("mode_3", 0) +
            "\nИстории друзей — " + prefs.getInt("mode_4", 0) +
            "\nКомандная игра — " + prefs.getInt("mode_6", 0);
    }
}
