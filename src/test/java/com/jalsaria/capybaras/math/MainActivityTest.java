/*
 * Drives MainActivity under Robolectric the way a child would, through clicks and touches, and
 * reads the screen as the texts of every shown view, each followed by a newline. Before each
 * activity is built, a media info provider records every data source opened, so tests can assert
 * which clips and music started. Clicks and taps advance the main looper a little so posted work
 * runs, and idle reaches the delayed flash and anzan steps. The abacus is driven through its
 * private bead positions and rodX by reflection, so it is drawn before any tap.
 */
package com.jalsaria.capybaras.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private final List<DataSource> played = new ArrayList<>();

    @Before public void start() {
        List<DataSource> music = new ArrayList<>();
        // Every raw id from music_bath to music_tidy is collected as a music source.
        for (int id = R.raw.music_bath; id <= R.raw.music_tidy; id++) music.add(source(id));
        // Clips play for 200 ms; the looping music is not played, as Robolectric's looping never ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return music.contains(source) ? null : new ShadowMediaPlayer.MediaInfo(200, 0); });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The menu, its selectors, lessons, progress, sound switch and exit.

    @Test public void menuShowsEveryChoice() {
        // Matching the text plus a newline checks a whole label, not the start of a longer one.
        String screen = screen();
        for (String text : MathEngine.MODES) assertTrue(text, screen.contains(text + "\n"));
        for (String text : new String[]{"Капибары: счёт на абакусе", "Капа", MathEngine.LEVELS[0], MathEngine.OPERATIONS[0], "Уроки", "Мои успехи", "Звук включён", "Выйти из игры"})
            assertTrue(text, screen.contains(text + "\n"));
        // The welcome clip and the menu music both start during setup.
        assertTrue(played.contains(source(R.raw.math_welcome_capy)));
        assertTrue(played.contains(source(R.raw.music_menu)));
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) public void characterSelectorCyclesAndTheStageFollows() {
        assertTrue(stageShows(0));
        // The next frame's background is as opaque as the first's, whatever the sparkles drew.
        assertEquals(255, Color.alpha(drawn(stage()).getPixel(2, stage().getHeight() / 2)));
        // Selector rows hold ‹, the label and ›; two › clicks take the character from 0 through
        // Рыжик to 2.
        click(next("Капа"));
        click(next("Рыжик"));
        assertEquals(2, activity.character);
        assertTrue(stageShows(2));
        assertFalse(stageShows(1));
        // Three ‹ clicks from Бублик pass Рыжик and Капа and wrap round to the last name.
        click(((ViewGroup) find("Бублик").getParent()).getChildAt(0));
        click(((ViewGroup) find("Рыжик").getParent()).getChildAt(0));
        click(((ViewGroup) find("Капа").getParent()).getChildAt(0));
        assertEquals("Пуговка", find("Пуговка").getText());
        click(next(MathEngine.OPERATIONS[0]));
        assertEquals(1, activity.operation);
    }

    @Test public void lockedLessonRefusesAndTheFirstOpens() {
        click("Уроки");
        // The closed second lesson only fills the note: no question is created.
        click("2. От нуля до четырёх · 0 из 5 · закрыт");
        assertTrue(screen().contains("пока закрыт"));
        assertNull(activity.question);
        click("1. Первая косточка · 0 из 5");
        assertEquals(0, activity.lesson);
        assertTrue(screen().contains("Первая косточка · 1 из 5"));
    }

    @Test public void progressPageShowsTheSummary() {
        // A story solve recorded straight in progress shows on the page as a count of 1.
        activity.progress.solved(MathEngine.STORY, true, -1);
        click("Мои успехи");
        assertTrue(screen().contains(activity.progress.summary()));
        assertTrue(screen().contains("Истории друзей — 1"));
        // Назад is the spoken description of the header's ‹, which leads back to the menu.
        click("Назад");
        assertTrue(screen().contains("Выйти из игры"));
    }

    @Test public void soundSwitchTurnsEverythingOffAndOn() {
        click("Звук включён");
        assertFalse(activity.music.isEnabled());
        assertFalse(activity.voice.enabled);
        click("Звук выключен");
        assertTrue(activity.music.isEnabled());
        assertTrue(activity.voice.enabled);
    }

    @Test public void exitFinishes() {
        click("Выйти из игры");
        assertTrue(activity.isFinishing());
    }

    // The practice screen, one mode at a time.

    @Test public void abacusModeIsSolvedOnTheAbacusAndTheHintCostsTheCleanSolve() {
        click("Абакус");
        MathEngine.Question question = activity.question;
        assertTrue(screen().contains("Покажи число " + question.answer));
        idle(500);
        assertTrue(played.contains(source(R.raw.math_show_number)));
        // The hint comes before the solve, so the solve counts but not as independent.
        click("Подсказка");
        assertTrue(screen().contains(MathEngine.hint(question)));
        setAbacus(0, question.answer);
        assertTrue(screen().contains("Верно!"));
        assertEquals(1, activity.progress.solved());
        assertEquals(0, activity.progress.independent());
        // Дальше is the spoken description of the › button.
        click("Дальше");
        assertTrue(screen().contains("Абакус · 2 из 5"));
    }

    @Test public void flashCardsHideTheNumberThenOfferChoices() {
        click("Флэш-карты");
        View abacus = abacus();
        assertTrue(abacus.isShown());
        // 2500 ms passes the two-second flash delay.
        idle(2500);
        assertFalse(abacus.isShown());
        click(String.valueOf(activity.question.answer));
        assertTrue(screen().contains("Верно!"));
        assertEquals(1, activity.progress.independent());
    }

    @Test public void anzanShowsTheTermsOneByOneThenAsksOnTheAbacus() {
        // operation is set on the field, without a menu click, so the anzan question is additive,
        // has no choices and is answered on the abacus.
        activity.operation = 1;
        click("Анзан");
        MathEngine.Question question = activity.question;
        assertEquals(0, question.choices.length);
        assertFalse(abacus().isShown());
        // 700 ms passes the first term at 600 ms; the next idle passes every remaining step up to
        // the prompt.
        idle(700);
        assertEquals(question.term(0), find(question.term(0)).getText());
        idle(1200L * question.terms.length);
        assertTrue(screen().contains("Сколько получилось?"));
        setAbacus(0, question.answer);
        assertTrue(screen().contains("Верно!"));
    }

    @Test public void columnsMarkAWrongChoiceAndLetTheChildTryAgain() {
        click("Столбики");
        MathEngine.Question question = activity.question;
        assertTrue(screen().contains(question.term(0) + "\n" + question.term(1)));
        // Choices are distinct, so when the first is the answer the second is wrong.
        int wrong = question.choices[0] == question.answer ? question.choices[1] : question.choices[0];
        click(String.valueOf(wrong));
        assertTrue(screen().contains("Попробуй ещё раз"));
        assertTrue(played.contains(source(R.raw.math_retry)));
        click(String.valueOf(question.answer));
        assertEquals(1, activity.progress.solved());
        assertEquals(0, activity.progress.independent());
    }

    @Test public void storyIsToldWithTheNutsClips() {
        click("Истории друзей");
        MathEngine.Question question = activity.question;
        assertTrue(screen().contains(question.story));
        // Two seconds of 200 ms clips reach the closing question clip of the story's chain.
        idle(2000);
        assertTrue(played.contains(source(R.raw.math_nuts_question)));
        click(String.valueOf(question.answer));
        assertTrue(screen().contains("Верно!"));
    }

    @Test public void teamGameTakesTurnsAndScores() {
        click("Командная игра");
        // The partner of Капа is Рыжик; each right answer scores the player on turn and passes the
        // turn.
        assertTrue(screen().contains("Ход: Капа · Счёт Капа 0 : 0 Рыжик"));
        click(String.valueOf(activity.question.answer));
        assertTrue(screen().contains("Ход: Рыжик · Счёт Капа 1 : 0 Рыжик"));
        click("Дальше");
        click(String.valueOf(activity.question.answer));
        assertTrue(screen().contains("Счёт Капа 1 : 1 Рыжик"));
        // Both solves land in the per-mode count that progress keeps under this key.
        assertEquals(2, activity.progress.prefs.getInt("mode_6", 0));
    }

    @Test public void freeAbacusSpeaksEachValueAndCountsNothing() {
        click("Свободный абакус");
        // Earlier clips are dropped; setting 7 from 0 taps the upper bead, heard as 5, then the
        // second lower bead, heard as 7.
        played.clear();
        setAbacus(0, 7);
        assertEquals(source(R.raw.math_num_5), played.get(0));
        assertEquals(source(R.raw.math_num_7), played.get(1));
        assertEquals(0, activity.progress.solved());
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) public void abacusDrawsEveryBeadAndTheFrameOpaque() {
        click("Свободный абакус");
        AbacusView view = abacus();
        // Two frames are drawn so the second is checked against the same expectations as the
        // first.
        for (int frame = 0; frame < 2; frame++) {
            Bitmap bitmap = drawn(view);
            assertEquals(255, Color.alpha(bitmap.getPixel(15, view.getHeight() / 2)));
            // At 0 every upper bead rests at one height in one colour, the later rods' too.
            int y = (int) positions(view)[0][0];
            for (int rod = 1; rod < 3; rod++) assertEquals(bitmap.getPixel((int) rodX(view, 0), y), bitmap.getPixel((int) rodX(view, rod), y));
        }
    }

    @Test public void lessonRoundOpensTheNextLesson() {
        // Lesson 0 is started directly, and each of its five questions is set from its own start
        // to its answer.
        activity.start(0, 0);
        idle(50);
        for (int i = 0; i < MainActivity.ROUND; i++) {
            if (i > 0) click("Дальше");
            setAbacus(activity.question.start, activity.question.answer);
        }
        assertTrue(screen().contains("Раунд пройден: 5 из 5.\nОткрыт урок «От нуля до четырёх»."));
        // After five solves lesson 1 opens, and the lessons page shows both counts.
        assertTrue(activity.progress.unlocked(1));
        click("Назад");
        click("Уроки");
        assertTrue(screen().contains("1. Первая косточка · 5 из 5\n2. От нуля до четырёх · 0 из 5\n"));
    }

    // Helpers: the screen's texts, clicks, the looper and touches on the abacus.

    private static DataSource source(int id) { return DataSource.toDataSource("android.resource://com.jalsaria.capybaras.math/" + id); }

    private void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * With hidden true invisible views are collected too, which abacus needs while the abacus is
     * hidden in flash and anzan.
     */
    private List<View> views(View view, List<View> into, boolean hidden) {
        if (hidden || view.isShown()) into.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), into, hidden);
        return into;
    }

    private String screen() {
        StringBuilder text = new StringBuilder();
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>(), false))
            if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        return text.toString();
    }

    private TextView find(String text) {
        // A view matches by its text or by its content description.
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>(), false))
            if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(view.getContentDescription()))) return (TextView) view;
        throw new AssertionError("Not on the screen: " + text);
    }

    /**
     * The third child of a selector row, its › button.
     */
    private View next(String value) { return ((ViewGroup) find(value).getParent()).getChildAt(2); }
    private void click(String text) { click(find(text)); }
    /**
     * performClick is true only when a click listener ran; 50 ms of looper time lets the work it
     * posted run.
     */
    private void click(View view) { assertTrue(view.performClick()); idle(50); }

    private AbacusView abacus() {
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>(), true)) if (view instanceof AbacusView) return (AbacusView) view;
        throw new AssertionError("No abacus");
    }

    /** Moves the beads as a child would: one tap per bead group on each rod. */
    private void setAbacus(int from, int to) {
        AbacusView view = abacus();
        // Drawing first fills the positions that the taps aim at.
        drawn(view);
        float[][] positions = positions(view);
        // Digits per rod, hundreds first: 347 gives {3, 4, 7}.
        int[] a = {from / 100, from / 10 % 10, from % 10}, b = {to / 100, to / 10 % 10, to % 10};
        // The same value needs a gesture too: a bead raised and dropped again.
        if (from == to) for (int i = 0; i < 2; i++) tap(view, rodX(view, 2), positions[2][1]);
        for (int rod = 0; rod < 3; rod++) {
            float x = rodX(view, rod);
            // Row 0 of a rod's positions is the upper bead, tapped when the digit crosses 5 either
            // way; lower bead k is at index k. Raising lower beads from 2 to 4 taps bead 4, and
            // lowering from 3 to 1 taps bead 2, leaving one.
            if (a[rod] >= 5 != b[rod] >= 5) tap(view, x, positions[rod][0]);
            if (b[rod] % 5 != a[rod] % 5) tap(view, x, positions[rod][b[rod] % 5 > a[rod] % 5 ? b[rod] % 5 : b[rod] % 5 + 1]);
        }
    }

    /** The bead centres that the abacus last drew, and the x of a rod: what a child's finger aims at. */
    private static float[][] positions(AbacusView view) {
        try {
            // Reflection ties these tests to the private field positions and the method rodX of
            // AbacusView.
            Field field = AbacusView.class.getDeclaredField("positions");
            field.setAccessible(true);
            return (float[][]) field.get(view);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    private static float rodX(AbacusView view, int rod) {
        try {
            Method method = AbacusView.class.getDeclaredMethod("rodX", int.class);
            method.setAccessible(true);
            return (float) method.invoke(view, rod);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point and time make a tap; 20 ms of idle lets the view react.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(20);
    }

    /**
     * The stage is the first child of the group holding the app name label.
     */
    private View stage() { return ((ViewGroup) find("Капибары: счёт на абакусе").getParent()).getChildAt(0); }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the stage, drawn, shows the body colour of the character. */
    private boolean stageShows(int character) {
        Bitmap bitmap = drawn(stage());
        Bitmap body = activity.characters.bodies[character];
        // The body colour is the pixel at the centre of the character's body bitmap; the stage
        // must contain that exact value.
        int colour = body.getPixel(body.getWidth() / 2, body.getHeight() / 2);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) if (pixel == colour) return true;
        return false;
    }
}
