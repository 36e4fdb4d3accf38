/*
 * Generates arithmetic exercises for abacus-style practice: random questions by mode, level and
 * operation, fixed items for the early lessons, four-answer choice sets, a Russian plural helper
 * and hint text. Levels are 1-based indices into LIMITS and are clamped to 1..6. One seeded Random
 * drives every draw, so the same seed and the same call sequence reproduce the same questions.
 * Question computes its own answer from its terms and operation, and hint reads both back.
 */
package com.jalsaria.capybaras.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;

final class MathEngine {
    /**
     * Mode codes; each indexes MODES, and LESSON_MODE stores these values.
     */
    static final int ABACUS = 0, FLASH = 1, ANZAN = 2, COLUMNS = 3, STORY = 4, FREE = 5, TEAM = 6;
    static final String[] MODES = {"Абакус", "Флэш-карты", "Анзан", "Столбики", "Истории друзей", "Свободный абакус", "Командная игра"};
    /**
     * The index is the operation code used by the three-argument create and by Question: 0 mixed,
     * 1 addition only, 2 subtraction only, 3 multiplication, 4 exact division.
     */
    static final String[] OPERATIONS = {"Сложение и вычитание", "Только сложение", "Только вычитание", "Умножение", "Деление без остатка"};
    static final String[] LEVELS = {"Первые числа · до 4", "Пятёрка · до 9", "Десяток · до 19", "Считаем · до 49", "Уверенно · до 99", "Большие числа · до 199"};
    /**
     * LIMITS[k] is the largest number allowed at level k+1.
     */
    static final int[] LIMITS = {4, 9, 19, 49, 99, 199};

    static final String[] LESSONS = {
            "Первая косточка", "От нуля до четырёх", "Знакомство с пятёркой", "Флэш-карты Капы",
            "Друзья числа 5", "Вычитаем с пятёркой", "Первый анзан", "Столбики Рыжика",
            "Новый десяток", "Друзья числа 10", "Занимаем десяток", "Умкины флэш-карты",
            "Анзан с десятками", "Столбики до 19", "Истории Пуговки", "Два десятка и ещё",
            "Флэш-карты до 99", "Лесной анзан", "Большие столбики", "Праздник добрых чисел"
    };
    /**
     * LESSON_MODE and LESSON_LEVEL run parallel to LESSONS: entry i holds the mode code and the
     * 1-based level for lesson i.
     */
    static final int[] LESSON_MODE = {0, 0, 0, 1, 0, 0, 2, 3, 0, 0, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4};
    static final int[] LESSON_LEVEL = {1, 1, 2, 1, 2, 2, 1, 1, 3, 3, 3, 3, 3, 3, 3, 4, 5, 4, 5, 5};

    private final Random random;

    static final class Question {
        final int mode, level, answer, operation, start;
        final int[] terms, choices;
        final String story;
        /**
         * Without an operation the code is 0, so answer is the signed sum of the terms.
         */
        Question(int mode, int level, int[] terms, int start, int[] choices, String story) { this(mode, level, terms, start, choices, story, 0); }
        Question(int mode, int level, int[] terms, int start, int[] choices, String story, int operation) {
            this.mode = mode; this.level = level; this.terms = terms; this.start = start; this.choices = choices; this.story = story; this.operation = operation;
            // Folds the terms left to right: operation 3 turns {3, 4} into 12, operation 4 turns
            // {12, 3} into 4 by integer division, and otherwise signed terms are added, so {7, -3}
            // gives 4.
            int result = terms[0];
            for (int i = 1; i < terms.length; i++) {
                if (operation == 3) result *= terms[i];
                else if (operation == 4) result /= terms[i];
                else result += terms[i];
            }
            answer = result;
        }
        /**
         * Terms after the first get an operator; additive terms print their magnitude after their
         * sign, so expression() renders {7, -3} as "7 − 3".
         */
        String term(int i) { return (i == 0 ? "" : operation == 3 ? "× " : operation == 4 ? "÷ " : terms[i] >= 0 ? "+ " : "− ") + Math.abs(terms[i]); }
        String expression() { StringBuilder builder = new StringBuilder(); for (int i = 0; i < terms.length; i++) { if (i > 0) builder.append(' '); builder.append(term(i)); } return builder.toString(); }
    }

    MathEngine(long seed) { random = new Random(seed); }
    Question create(int mode, int level, int operation) {
        // Only ANZAN, COLUMNS, FREE and TEAM honour a non-zero operation; the other modes fall
        // back to the mixed generator.
        if (operation == 0 || mode == ABACUS || mode == FLASH || mode == STORY) return create(mode, level);
        int safeLevel = Math.max(1, Math.min(6, level)), limit = LIMITS[safeLevel - 1];
        if (operation == 3 || operation == 4) {
            int a, b;
            // a is drawn from 2..min(9, limit/2) and b from 2..min(9, limit/a), so a×b never
            // exceeds limit; at level 1 both ranges collapse to 2 × 2. For division, the dividend
            // is b times a quotient in 1..min(9, limit/b), so the division is exact and stays
            // within limit.
            if (operation == 3) { a = random.nextInt(Math.min(9, limit / 2) - 1) + 2; b = random.nextInt(Math.min(9, limit / a) - 1) + 2; }
            else { b = random.nextInt(Math.min(9, limit) - 1) + 2; a = (1 + random.nextInt(Math.min(9, limit / b))) * b; }
            return new Question(mode, safeLevel, new int[]{a, b}, 0, new int[0], "", operation);
        }
        // Three, four or five terms for levels 1–2, 3–4 and 5–6.
        int termCount = safeLevel <= 2 ? 3 : safeLevel <= 4 ? 4 : 5, terms[] = new int[termCount];
        // Addition starts in 1..limit-termCount+1 and subtraction in termCount-1..limit, so each
        // later term can move at least 1 without leaving 0..limit. Any operation other than 1
        // takes the subtraction path.
        terms[0] = operation == 1 ? random.nextInt(limit - termCount + 1) + 1 : termCount - 1 + random.nextInt(limit - termCount + 2);
        int current = terms[0];
        for (int i = 1; i < termCount; i++) {
            int bound = operation == 1 ? limit - current : current;
            // leave room for at least 1 in each of the remaining terms
            int value = random.nextInt(Math.min(9, bound - (termCount - 1 - i))) + 1;
            terms[i] = operation == 1 ? value : -value;
            current += terms[i];
        }
        return new Question(mode, safeLevel, terms, 0, new int[0], "", operation);
    }
    Question create(int mode, int level) {
        int safeLevel = Math.max(1, Math.min(6, level)), limit = LIMITS[safeLevel - 1];
        // A single number in 0..limit, so the answer is that number.
        if (mode == ABACUS || mode == FLASH) {
            return question(mode, safeLevel, new int[]{random.nextInt(limit + 1)}, 0, "");
        }
        int size = mode == STORY ? 2 : safeLevel <= 2 ? 3 : safeLevel <= 4 ? 4 : 5;
        int[] terms = new int[size]; terms[0] = random.nextInt(limit) + 1; int current = terms[0];
        for (int i = 1; i < size; i++) {
            // Step sizes are capped at 4 for levels 1–2, at 9 for levels 3–4 and at 25 for levels
            // 5–6.
            int maximum = safeLevel <= 2 ? Math.min(4, limit) : safeLevel <= 4 ? 9 : Math.min(25, limit);
            boolean minus = !random.nextBoolean();
            // keep the running total within 0..limit
            if (current == 0) minus = false; else if (current == limit) minus = true;
            // The forced direction keeps available at 1 or more, so nextInt always gets a positive
            // bound.
            int available = minus ? current : limit - current;
            int value = random.nextInt(Math.min(maximum, available)) + 1;
            terms[i] = minus ? -value : value; current += terms[i];
        }
        String story = "";
        if (mode == STORY) {
            // The noun forms follow plural for the start and for the change. A positive second
            // term is told as nuts brought, a negative one as nuts given away.
            String a = plural(terms[0], "орех", "ореха", "орехов"), b = plural(Math.abs(terms[1]), "орех", "ореха", "орехов");
            story = "У Капы есть " + terms[0] + " " + a + ". " + (terms[1] > 0 ? "Рыжик принёс ещё " + terms[1] : "Капа подарил Пуговке " + (-terms[1])) + " " + b + ". Сколько орехов теперь у Капы?";
        }
        return question(mode, safeLevel, terms, 0, story);
    }
    Question lesson(int index, int variant) {
        if (index < 0 || index >= LESSONS.length) throw new IllegalArgumentException("Unknown lesson");
        int mode = LESSON_MODE[index], level = LESSON_LEVEL[index];
        // Lessons 0, 2, 4, 5, 8, 9 and 10 cycle through five fixed items by variant % 5. Lesson 0
        // shows 1, 2, 3, 4, 0, lesson 2 shows 5..9 and lesson 8 shows 10..14.
        if (index == 0) return question(mode, level, new int[]{new int[]{1, 2, 3, 4, 0}[variant % 5]}, 0, "");
        if (index == 2) return question(mode, level, new int[]{5 + variant % 5}, 0, "");
        // Two-term lessons set start to the first term. Each pair triggers a complement hint: {4,
        // 3} crosses five, {7, -3} drops below five, {9, 3} crosses ten and {12, -5} borrows a
        // ten.
        if (index == 4) { int[] terms = new int[][]{{4, 3}, {3, 4}, {4, 2}, {2, 4}, {3, 3}}[variant % 5]; return question(mode, level, terms, terms[0], ""); }
        if (index == 5) { int[] terms = new int[][]{{7, -3}, {6, -4}, {8, -4}, {6, -2}, {7, -4}}[variant % 5]; return question(mode, level, terms, terms[0], ""); }
        if (index == 8) return question(mode, level, new int[]{10 + variant % 5}, 0, "");
        if (index == 9) { int[] terms = new int[][]{{9, 3}, {8, 4}, {7, 6}, {6, 5}, {9, 8}}[variant % 5]; return question(mode, level, terms, terms[0], ""); }
        if (index == 10) { int[] terms = new int[][]{{12, -5}, {11, -4}, {13, -6}, {14, -7}, {15, -8}}[variant % 5]; return question(mode, level, terms, terms[0], ""); }
        // The remaining lessons get a random question for their mode and level.
        return create(mode, level);
    }
    private Question question(int mode, int level, int[] terms, int start, String story) {
        int answer = 0; for (int term : terms) answer += term; int limit = LIMITS[level - 1];
        // Neighbours answer−1 and answer+1 join the set only inside 0..limit. The set drops
        // duplicates, and random values fill it to four distinct numbers. Example: answer 4 at
        // limit 4 gives {4, 3} plus two random picks.
        LinkedHashSet<Integer> choices = new LinkedHashSet<>(); choices.add(answer); if (answer > 0) choices.add(answer - 1); if (answer < limit) choices.add(answer + 1);
        while (choices.size() < 4) choices.add(random.nextInt(limit + 1)); ArrayList<Integer> shuffled = new ArrayList<>(choices); Collections.shuffle(shuffled, random);
        // The shuffle uses the same Random, so the order of the choices can be reproduced. terms
        // is cloned, so the Question keeps its own copy of the caller's array.
        int[] array = new int[4]; for (int i = 0; i < 4; i++) array[i] = shuffled.get(i); return new Question(mode, level, terms.clone(), start, array, story);
    }
    /**
     * If n mod 100 is 11–14, the many form is used; otherwise a last digit of 1 gives one, 2–4
     * gives few and anything else gives many. So 21 gives one, 12 gives many and 23 gives few, and
     * the sign is ignored.
     */
    static String plural(int value, String one, String few, String many) { int n = Math.abs(value) % 100, last = n % 10; if (n >= 11 && n <= 14) return many; return last == 1 ? one : last >= 2 && last <= 4 ? few : many; }
    static String hint(Question q) {
        if (q.operation == 3) return "Умножение — это одинаковые группы. Например, 2 × 3 — две группы по три предмета.";
        if (q.operation == 4) return "Деление — разделить поровну. Например, 6 ÷ 2 — разделить шесть предметов между двумя друзьями.";
        if (q.terms.length == 1) return "На каждом стержне верхняя косточка даёт 5, а каждая нижняя — 1. Считаются косточки у перекладины.";
        if (q.terms.length != 2) return "Начни с верхнего числа. Двигайся по порядку: плюс — прибавить, минус — убрать. На абакусе можно проверить себя.";
        // Only the ones digit of the first term counts, so 13 + 4 uses ones 3.
        int ones = q.terms[0] % 10, delta = Math.abs(q.terms[1]);
        if (delta < 10 && q.terms[1] > 0) {
            // 8 + 4 crosses ten, so the hint uses 6, the ten-complement of 4.
            if (ones + delta >= 10) return "Друг числа " + delta + " до 10 — " + (10 - delta) + ". Добавь десяток и убери " + (10 - delta) + " единиц.";
            // 3 + 4 crosses five from below, so the hint uses 1, the five-complement of 4.
            if (delta < 5 && ones < 5 && ones + delta >= 5) return "Друг числа " + delta + " до 5 — " + (5 - delta) + ". Добавь пятёрку и убери " + (5 - delta) + " единиц.";
        }
        if (delta < 10 && q.terms[1] < 0) {
            // 12 − 5 has only 2 ones, so the hint borrows a ten and adds 5.
            if (ones < delta) return "Убери один десяток и добавь " + (10 - delta) + " единиц: так можно вычесть " + delta + ".";
            // 7 − 3 drops below five, so the hint removes the five and adds 2.
            if (delta < 5 && ones >= 5 && ones - delta < 5) return "Убери пятёрку и добавь " + (5 - delta) + " единиц: вместе получится вычесть " + delta + ".";
        }
        // Reached for steps of 10 or more and for steps that need no complement.
        return "Считай по разрядам. Сначала сотни, затем десятки, затем единицы. Можно воспользоваться абакусом.";
    }
}
