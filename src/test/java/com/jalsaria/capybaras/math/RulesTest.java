/*
 * Checks the rules under the screens without any activity, with Robolectric supplying the
 * preferences for Progress and the media players whose opened sources the last test records.
 */
package com.jalsaria.capybaras.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: questions, lessons, hints, plurals, beads, progress, numbers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test public void operationsStayWithinTheLevel() {
        MathEngine engine = new MathEngine(7);
        // Operations 1 to 4 give sums, differences, products and quotients with no choices, in any
        // mode, 200 questions per level from 1 to 6.
        for (int level = 1; level <= 6; level++) for (int i = 0; i < 200; i++) {
            int limit = MathEngine.LIMITS[level - 1];
            MathEngine.Question add = engine.create(MathEngine.COLUMNS, level, 1), sub = engine.create(MathEngine.ANZAN, level, 2);
            MathEngine.Question mul = engine.create(MathEngine.TEAM, level, 3), div = engine.create(MathEngine.COLUMNS, level, 4);
            assertEquals(0, add.choices.length + sub.choices.length + mul.choices.length + div.choices.length);
            int sum = add.terms[0], rest = sub.terms[0];
            for (int k = 1; k < add.terms.length; k++) { assertTrue(add.terms[k] > 0); sum += add.terms[k]; }
            // Subtraction terms after the first are negative, and the final rest is not below
            // zero.
            for (int k = 1; k < sub.terms.length; k++) { assertTrue(sub.terms[k] < 0); rest += sub.terms[k]; }
            assertTrue(sum <= limit && sum == add.answer && rest >= 0 && rest == sub.answer);
            // Products have factors of at least 2 within the limit; a quotient divides terms[0]
            // exactly by terms[1].
            assertTrue(mul.terms[0] >= 2 && mul.terms[1] >= 2 && mul.answer == mul.terms[0] * mul.terms[1] && mul.answer <= limit);
            assertTrue(div.terms[0] <= limit && div.answer * div.terms[1] == div.terms[0]);
        }
        assertEquals("12 ÷ 3", new MathEngine.Question(3, 3, new int[]{12, 3}, 0, new int[0], "", 4).expression());
    }

    @Test public void mixedQuestionsStayInRangeWithFourDistinctChoices() {
        MathEngine engine = new MathEngine(3);
        for (int level = 1; level <= 6; level++) for (int mode = 0; mode <= 4; mode++) for (int i = 0; i < 50; i++) {
            // Abacus, flash and story keep the mixed generator whatever the operation.
            MathEngine.Question q = engine.create(mode, level, mode == MathEngine.ANZAN || mode == MathEngine.COLUMNS ? 0 : 3);
            int limit = MathEngine.LIMITS[level - 1], total = 0;
            // The running total is checked after every term, so each intermediate value, not only
            // the answer, stays between 0 and the limit.
            for (int term : q.terms) { total += term; assertTrue(total >= 0 && total <= limit); }
            assertEquals(q.answer, total);
            // Four distinct choices, one of them the answer.
            assertEquals(4, Arrays.stream(q.choices).distinct().count());
            assertTrue(Arrays.stream(q.choices).anyMatch(c -> c == q.answer));
            if (mode == MathEngine.STORY) assertTrue(q.terms.length == 2 && q.terms[0] > 0 && q.story.startsWith("У Капы есть " + q.terms[0] + " "));
        }
    }

    @Test public void lessonsFollowTheirTables() {
        MathEngine engine = new MathEngine(1);
        // Lesson 0's five questions have the answers 1, 2, 3, 4, 0 in order.
        for (int v = 0; v < 5; v++) assertEquals(new int[]{1, 2, 3, 4, 0}[v], engine.lesson(0, v).answer);
        assertEquals(9, engine.lesson(2, 9).answer);
        // Lesson 4 starts at 4 and adds 3, lesson 10's fifth question starts at 15, lesson 14 is a
        // story at level 3, and lesson 20 is past the tables and throws.
        MathEngine.Question q = engine.lesson(4, 0);
        assertEquals("4 + 3", q.expression());
        assertEquals(4, q.start);
        assertEquals(7, q.answer);
        q = engine.lesson(10, 4);
        assertEquals("15 − 8", q.expression());
        assertEquals(15, q.start);
        q = engine.lesson(14, 0);
        assertEquals(MathEngine.STORY, q.mode);
        assertEquals(3, q.level);
        assertThrows(IllegalArgumentException.class, () -> engine.lesson(20, 0));
    }

    private static String hint(int operation, int... terms) { return MathEngine.hint(new MathEngine.Question(0, 3, terms, 0, new int[0], "", operation)); }

    @Test public void hintsPickTheSorobanRule() {
        // Operations 3 and 4 pick the multiplication and division hints; with operation 0 the
        // terms decide: one term explains the rods, three start from the top, 17 + 4 passes ten in
        // the units and asks for the friend to 10, 3 + 2 passes the four lower beads and asks for
        // the friend to 5, 12 − 5 needs a ten back, 7 − 3 needs the five back, and 2 + 1 counts
        // digit by digit.
        assertTrue(hint(3, 2, 3).startsWith("Умножение"));
        assertTrue(hint(4, 6, 2).startsWith("Деление"));
        assertTrue(hint(0, 7).startsWith("На каждом стержне"));
        assertTrue(hint(0, 1, 2, 3).startsWith("Начни с верхнего"));
        assertEquals("Друг числа 4 до 10 — 6. Добавь десяток и убери 6 единиц.", hint(0, 17, 4));
        assertEquals("Друг числа 2 до 5 — 3. Добавь пятёрку и убери 3 единиц.", hint(0, 3, 2));
        assertEquals("Убери один десяток и добавь 5 единиц: так можно вычесть 5.", hint(0, 12, -5));
        assertEquals("Убери пятёрку и добавь 2 единиц: вместе получится вычесть 3.", hint(0, 7, -3));
        assertTrue(hint(0, 2, 1).startsWith("Считай по разрядам"));
    }

    @Test public void pluralsFollowRussianEndings() {
        String[] expected = {"орех", "ореха", "орехов", "орехов", "орех", "ореха", "орехов", "орех"};
        int[] values = {1, 2, 5, 11, 21, 23, 112, -1};
        // -1 takes the form of 1, while 11 and 112 take the form of 5 although they end in 1 and
        // 2.
        for (int i = 0; i < values.length; i++) assertEquals(expected[i], MathEngine.plural(values[i], "орех", "ореха", "орехов"));
    }

    @Test public void abacusBeadsToggleAndStayInBounds() {
        AbacusModel model = new AbacusModel();
        // 347 sets rod 2 to the upper bead and two lower ones. Toggling lower bead 2 of two leaves
        // one, giving 346; toggling bead 4 gives four, 349; dropping rod 2's upper bead and
        // raising rod 0's gives 844.
        model.setValue(347);
        assertTrue(model.upper(2));
        assertEquals(2, model.lower(2));
        model.toggle(2, 2);
        assertEquals(346, model.value());
        model.toggle(2, 4);
        assertEquals(349, model.value());
        model.toggle(2, 0);
        model.toggle(0, 0);
        assertEquals(844, model.value());
        // Values run from 0 to 999, and five lower beads are refused.
        assertThrows(IllegalArgumentException.class, () -> model.setValue(1000));
        assertThrows(IllegalArgumentException.class, () -> model.setValue(-1));
        assertThrows(IllegalArgumentException.class, () -> model.lower(1, 5));
    }

    @Test public void progressUnlocksCapsAndCountsCleanSolves() {
        Progress progress = new Progress(RuntimeEnvironment.getApplication().getSharedPreferences("progress", 0));
        assertTrue(progress.unlocked(0));
        // Four lesson-0 solves, two of them clean, leave lesson 1 closed; the fifth opens it.
        for (int i = 0; i < 4; i++) progress.solved(MathEngine.ABACUS, i % 2 == 0, 0);
        assertFalse(progress.unlocked(1));
        progress.solved(MathEngine.ABACUS, false, 0);
        progress.solved(MathEngine.ABACUS, true, 0);
        progress.solved(MathEngine.TEAM, true, -1);
        assertTrue(progress.unlocked(1));
        assertFalse(progress.unlocked(2));
        // The lesson count stops at 5 after six solves while the summary's mode total reaches 6;
        // lesson(-1), outside lessons, reads 0, and four of the seven solves were clean.
        assertEquals(5, progress.lesson(0));
        assertEquals(0, progress.lesson(-1));
        assertEquals(7, progress.solved());
        assertEquals(7, progress.today());
        assertEquals(4, progress.independent());
        assertTrue(progress.summary().contains("Абакус — 6\n"));
        assertTrue(progress.summary().endsWith("Командная игра — 1"));
    }

    @Test public void numbersFrom200SpeakTheHundredsThenTheRest() {
        List<DataSource> played = new ArrayList<>();
        // Every opened source is recorded, each clip lasting 100 ms; a second of idle per number
        // lets its clips finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return new ShadowMediaPlayer.MediaInfo(100, 0); });
        Application app = RuntimeEnvironment.getApplication();
        MathVoice voice = new MathVoice(app, new MusicEngine(app));
        // 347 plays hundreds_3 then num_47, 300 only hundreds_3, 47 only num_47, and 1000 plays
        // nothing, as the expected list shows.
        for (int n : new int[]{347, 300, 47, 1000}) { voice.number(n); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
        List<DataSource> expected = new ArrayList<>();
        for (int id : new int[]{R.raw.math_hundreds_3, R.raw.math_num_47, R.raw.math_hundreds_3, R.raw.math_num_47})
            expected.add(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id));
        assertEquals(expected, played);
    }
}
