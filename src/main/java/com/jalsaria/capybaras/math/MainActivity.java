/*
 * Builds every screen in code by clearing and refilling one vertical column inside a centred
 * ScrollView, so menu, lessons, progress and practice are all one activity. The menu's selectors
 * cycle plain fields for character, level and operation, and start resets the round counters, then
 * opens either the free abacus or ask. ask takes a lesson or generated question and lays out the
 * task text, the clips, an abacus and/or four choice buttons. Answers arrive through choose or the
 * abacus listener, and both end in solve, which records progress, swaps in the cheering stage and
 * reveals ›. Each delayed callback checks that question is still the one it was posted for.
 */
package com.jalsaria.capybaras.math;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.IntConsumer;

/**
 * The launcher: the menu, the lessons, the progress page and the practice screen, all built in
 * code inside one centred, scrollable panel.
 */
public final class MainActivity extends Activity {
    /** Intro clips of the first five modes; the others have none. */
    static final String[] INTROS = {"abacus", "flash", "anzan", "columns", "story"};
    /**
     * Right answers per round: the header shows done + 1 of it, and once done reaches it the ›
     * button restarts the same mode or lesson instead of asking again.
     */
    static final int ROUND = 5;
    final MathEngine engine = new MathEngine(System.nanoTime());
    Progress progress;
    MusicEngine music;
    MathVoice voice;
    Characters characters;
    private LinearLayout content;
    /** Menu choices: indexes into Characters.NAMES, MathEngine.LEVELS and OPERATIONS. */
    int character, level, operation;
    /** Practice state: the lesson is -1 outside lessons; done counts right answers in the round. */
    int mode, lesson = -1, done;
    /**
     * Team scores, indexed by done % 2: slot 0 belongs to the chosen character and slot 1 to the
     * partner named in teamLine.
     */
    final int[] score = new int[2];
    /**
     * clean stays true until a hint or a wrong choice and is passed to progress.solved; solved
     * stops a second solve of one question from a repeated abacus value or a late click.
     */
    boolean clean, solved;
    /**
     * The question on screen, null on the menu and the free abacus; delayed callbacks give up when
     * it no longer matches the one they were posted for.
     */
    MathEngine.Question question;
    private View stage;
    private TextView status, teams;
    private Button next;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        UiTheme.init(this);
        progress = new Progress(getSharedPreferences("progress", MODE_PRIVATE));
        music = new MusicEngine(this);
        voice = new MathVoice(this, music);
        characters = new Characters(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(UiTheme.BACKGROUND);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackground(UiTheme.shape(this, UiTheme.SURFACE, 26));
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiTheme.dp(this, 16);
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
        SafeArea.centerPanel(root, scroll, 560, 0, 10);
        SafeArea.apply(root);
        setContentView(root);
        showMenu();
        voice.speak("welcome_capy");
    }

    /**
     * A pause stops the voice and pauses the music, but resume only brings the music back, so a
     * clip cut off by the pause is not replayed.
     */
    @Override protected void onPause() { super.onPause(); voice.stop(); music.pause(); }
    @Override protected void onResume() { super.onResume(); music.resume(); }
    @Override protected void onDestroy() { music.release(); super.onDestroy(); }

    private void clear() { content.removeAllViews(); ((ScrollView) content.getParent()).scrollTo(0, 0); }

    /** Adds a view as a full-width row; a height of 0 wraps the content. */
    private <T extends View> T add(T view, int heightDp) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: add(button, 52) gives a full-width row 52
        // dp tall, add(label, 0) a row as tall as its text; the 8 dp top margin spaces the rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, heightDp == 0 ? -2 : UiTheme.dp(this, heightDp));
        params.topMargin = UiTheme.dp(this, 8);
        content.addView(view, params);
        return view;
    }

    private TextView label(String value, int sp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        UiTheme.type(view, sp, color, bold);
        return view;
    }

    private Button button(String label, int color, Runnable action) {
        Button button = UiTheme.button(this, label, color, color == UiTheme.PRIMARY ? Color.WHITE : UiTheme.INK, () -> { music.click(); action.run(); });
        if (label.equals("‹") || label.equals("›")) button.setContentDescription(label.equals("‹") ? "Назад" : "Дальше");
        return button;
    }

    private LinearLayout line(View... views) {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // A Button with empty text gets a fixed 52 dp width; every other view gets zero width and
        // weight 1, so a header's arrow and title each take half the row.
        for (View view : views) line.addView(view, view instanceof Button && ((Button) view).getText().length() == 0
                ? new LinearLayout.LayoutParams(UiTheme.dp(this, 52), -1) : new LinearLayout.LayoutParams(0, -1, 1));
        return line;
    }

    private void header(String title, Runnable back) { add(line(button("‹", UiTheme.MINT, back), label(title, 20, UiTheme.PRIMARY, true)), 52); }

    private void selector(String[] values, int index, IntConsumer set) {
        // The index wraps both ways: with three values, ‹ from 0 gives (0 + 3 - 1) % 3 = 2 and ›
        // from 2 gives 0; showMenu then rebuilds so the label and the stage show the new choice.
        add(line(button("‹", UiTheme.MINT, () -> { set.accept((index + values.length - 1) % values.length); showMenu(); }),
                label(values[index], 17, UiTheme.INK, true),
                button("›", UiTheme.MINT, () -> { set.accept((index + 1) % values.length); showMenu(); })), 52);
    }

    void showMenu() {
        clear();
        question = null;
        music.setTheme(0);
        add(characters.stage(this, character, false), 170);
        add(label(getString(R.string.app_name), 24, UiTheme.PRIMARY, true), 0);
        selector(Characters.NAMES, character, i -> character = i);
        selector(MathEngine.LEVELS, level, i -> level = i);
        selector(MathEngine.OPERATIONS, operation, i -> operation = i);
        for (int i = 0; i < MathEngine.MODES.length; i++) { int m = i; add(button(MathEngine.MODES[i], UiTheme.PRIMARY, () -> start(m, -1)), 52); }
        add(button("Уроки", UiTheme.MINT, this::showLessons), 52);
        add(button("Мои успехи", UiTheme.MINT, this::showProgress), 52);
        Button sound = add(button("", UiTheme.MINT, () -> {
            boolean on = !music.isEnabled();
            music.setEnabled(on);
            voice.enabled = on;
            if (!on) voice.stop();
            showMenu();
        }), 52);
        UiTheme.buttonIcon(sound, this, music.isEnabled() ? "sound" : "mute", music.isEnabled() ? "Звук включён" : "Звук выключен");
        add(button("Выйти из игры", UiTheme.PEACH, this::finish), 52);
    }

    private void menu() { voice.stop(); showMenu(); }

    void showLessons() {
        music.page();
        clear();
        header("Уроки", this::showMenu);
        TextView note = add(label("", 16, UiTheme.DANGER, false), 0);
        for (int i = 0; i < MathEngine.LESSONS.length; i++) {
            int index = i;
            boolean open = progress.unlocked(i);
            add(button((i + 1) + ". " + MathEngine.LESSONS[i] + " · " + progress.lesson(i) + " из 5" + (open ? "" : " · закрыт"), open ? UiTheme.PRIMARY : UiTheme.SOFT, () -> {
                // open only styled the button when the page was built; the click asks progress
                // again, and a closed lesson just fills the note, naming the lesson whose five
                // solves open it.
                if (progress.unlocked(index)) start(MathEngine.LESSON_MODE[index], index);
                else note.setText("Урок «" + MathEngine.LESSONS[index] + "» пока закрыт: реши пять заданий в уроке «" + MathEngine.LESSONS[index - 1] + "».");
            }), 52);
        }
    }

    void showProgress() {
        music.page();
        clear();
        header("Мои успехи", this::showMenu);
        TextView summary = add(label(progress.summary(), 17, UiTheme.INK, false), 0);
        summary.setGravity(Gravity.START);
    }

    /** Starts a round of the mode, or of the lesson when lesson is not -1. */
    void start(int mode, int lesson) {
        this.mode = mode;
        this.lesson = lesson;
        done = 0;
        score[0] = score[1] = 0;
        music.transition();
        music.setTheme(mode + 1);
        // Every mode but FREE goes to ask, with an intro clip only when its index is under
        // INTROS.length: mode 2 gets "anzan", mode 5 gets none.
        if (mode != MathEngine.FREE) { ask(mode < INTROS.length ? INTROS[mode] : null); return; }
        clear();
        question = null;
        header(MathEngine.MODES[mode], this::menu);
        add(new AbacusView(this, new AbacusModel(), voice::number), 320);
    }

    private void ask(String intro) {
        // Lessons take fixed questions indexed by done, so the fifth is lesson(lesson, 4);
        // otherwise create gets level + 1, since the menu's level is 0-based and create's is
        // 1-based.
        MathEngine.Question q = question = lesson >= 0 ? engine.lesson(lesson, done) : engine.create(mode, level + 1, operation);
        clean = true;
        solved = false;
        clear();
        header((lesson >= 0 ? MathEngine.LESSONS[lesson] : MathEngine.MODES[mode]) + " · " + (done + 1) + " из " + ROUND, this::menu);
        stage = add(characters.stage(this, character, false), 140);
        teams = mode == MathEngine.TEAM ? add(label(teamLine(), 17, UiTheme.PRIMARY, true), 0) : null;
        ArrayList<String> keys = new ArrayList<>();
        if (intro != null) keys.add(intro);
        String text = "";
        if (mode == MathEngine.ABACUS && q.terms.length == 1) {
            text = "Покажи число " + q.answer;
            keys.add("show_number");
            keys.add("num_" + q.answer);
        } else if (mode == MathEngine.ABACUS) text = q.expression();
        else if (mode == MathEngine.FLASH) text = "Какое число было на абакусе?";
        else if (mode == MathEngine.STORY) {
            text = q.story;
            // A removal is a negative second term, hence the absolute value. For terms {5, -2} the
            // clips run nuts_start, num_5, nuts_5, nuts_remove, num_2, nuts_2, nuts_question, each
            // nuts key being the form plural picks.
            int a = q.terms[0], b = Math.abs(q.terms[1]);
            keys.add("nuts_start"); keys.add("num_" + a); keys.add("nuts_" + MathEngine.plural(a, "1", "2", "5"));
            keys.add(q.terms[1] > 0 ? "nuts_add" : "nuts_remove");
            keys.add("num_" + b); keys.add("nuts_" + MathEngine.plural(b, "1", "2", "5"));
            keys.add("nuts_question");
        } else if (mode != MathEngine.ANZAN) text = String.join("\n", terms(q));
        TextView task = add(label(text, 26, UiTheme.INK, true), 0);
        voice.sequence(keys.toArray(new String[0]));

        // The answer is set on the abacus in abacus mode and for any question without choices,
        // such as an anzan question with an operation.
        boolean onAbacus = mode == MathEngine.ABACUS || q.choices.length == 0;
        AbacusView abacus = null;
        if (onAbacus || mode == MathEngine.FLASH) {
            AbacusModel model = new AbacusModel();
            model.setValue(mode == MathEngine.FLASH ? q.answer : q.start);
            // Only an answering abacus gets a listener: it solves once the value equals the
            // answer, and solved stops repeats while the beads keep moving.
            abacus = add(new AbacusView(this, model, onAbacus ? value -> { if (value == q.answer && !solved) solve(); } : null), 300);
            abacus.showValue(mode != MathEngine.FLASH);
        }
        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 2 && !onAbacus; row++) {
            Button[] pair = new Button[2];
            for (int i = 0; i < 2; i++) {
                int value = q.choices[row * 2 + i];
                // The array lets the lambda reach its own button, which does not exist yet when
                // the lambda is made; choose recolours it after a wrong answer.
                Button[] self = new Button[1];
                self[0] = pair[i] = button(String.valueOf(value), UiTheme.PEACH, () -> choose(value, self[0]));
            }
            grid.addView(line(pair), new LinearLayout.LayoutParams(-1, UiTheme.dp(this, 56)));
        }
        if (!onAbacus) add(grid, 0);
        status = add(label(onAbacus && mode != MathEngine.ABACUS ? "Покажи ответ на абакусе" : "", 17, UiTheme.MUTED, false), 0);
        next = button("›", UiTheme.PRIMARY, () -> { if (done < ROUND) ask(null); else start(mode, lesson); });
        next.setVisibility(View.INVISIBLE);
        add(line(button("Подсказка", UiTheme.MINT, () -> { clean = false; status.setText(MathEngine.hint(q)); }), next), 52);
        View shown = abacus, hidden = onAbacus ? abacus : grid;
        if (mode == MathEngine.FLASH) {
            // The number stays on the abacus for a moment, then only the choices are left.
            grid.setVisibility(View.GONE);
            grid.postDelayed(() -> { if (question != q) return; shown.setVisibility(View.GONE); grid.setVisibility(View.VISIBLE); }, 2000);
        }
        if (mode == MathEngine.ANZAN) {
            // The terms come one after another; the answer is asked for after the last one.
            hidden.setVisibility(View.GONE);
            // The loop runs one step past the last term for the closing prompt; step i fires at
            // 1200 * i + 600 ms, so two terms show at 600 and 1800 ms and the prompt at 3000 ms.
            for (int i = 0; i <= q.terms.length; i++) {
                int index = i;
                task.postDelayed(() -> {
                    if (question != q) return;
                    if (index < q.terms.length) { task.setText(q.term(index)); return; }
                    task.setText("Сколько получилось?");
                    hidden.setVisibility(View.VISIBLE);
                }, 1200L * i + 600);
            }
        }
    }

    private static String[] terms(MathEngine.Question q) {
        String[] terms = new String[q.terms.length];
        for (int i = 0; i < terms.length; i++) terms[i] = q.term(i);
        return terms;
    }

    private String teamLine() {
        // The partner is character 1 for character 0 and character 0 for every other; with done =
        // 1 it is the partner's turn.
        String[] names = {Characters.NAMES[character], Characters.NAMES[character == 0 ? 1 : 0]};
        return "Ход: " + names[done % 2] + " · Счёт " + names[0] + " " + score[0] + " : " + score[1] + " " + names[1];
    }

    private void choose(int value, Button button) {
        if (solved) return;
        if (value == question.answer) { solve(); return; }
        clean = false;
        voice.speak("retry");
        UiTheme.restyle(button, this, UiTheme.DANGER, Color.WHITE);
        status.setText("Попробуй ещё раз");
    }

    private void solve() {
        solved = true;
        music.success();
        progress.solved(mode, clean, lesson);
        // The score goes to done % 2 before done grows, so the player whose turn it was scores,
        // and teamLine then names the next player.
        if (mode == MathEngine.TEAM) score[done % 2]++;
        done++;
        // The cheering stage takes the place and the layout of the calm one.
        int index = content.indexOfChild(stage);
        ViewGroup.LayoutParams params = stage.getLayoutParams();
        content.removeView(stage);
        content.addView(stage = characters.stage(this, character, true), index, params);
        String line = "Верно!";
        if (teams != null) teams.setText(teamLine());
        if (done < ROUND) voice.sequence("success");
        else {
            music.level();
            voice.sequence("success", "round");
            line += " Раунд пройден: " + ROUND + " из " + ROUND + ".";
            // progress.solved has already counted this solve, so the next lesson is announced only
            // when a next lesson exists and this fifth solve opened it.
            if (lesson >= 0 && lesson + 1 < MathEngine.LESSONS.length && progress.unlocked(lesson + 1))
                line += "\nОткрыт урок «" + MathEngine.LESSONS[lesson + 1] + "».";
            line += "\n› — новый раунд, ‹ — в меню.";
        }
        status.setText(line);
        next.setVisibility(View.VISIBLE);
    }
}
