/*
 * Holds a three-digit soroban value (0..999) with one digit per rod: hundreds, tens and units.
 * Each digit is split into an upper bead worth five and zero to four lower beads. The setters
 * rebuild the digit from those parts.
 */
package com.jalsaria.capybaras.math;

final class AbacusModel {
    private final int[] digits = new int[3];

    int digit(int rod) {
        return digits[rod];
    }

    int lower(int rod) {
        return digits[rod] % 5;
    }

    boolean upper(int rod) {
        return digits[rod] >= 5;
    }

    int value() {
        return digits[0] * 100 + digits[1] * 10 + digits[2];
    }

    void setValue(int value) {
        if (value < 0 || value > 999) throw new IllegalArgumentException("Soroban value outside 0..999");
        digits[0] = value / 100;
        digits[1] = (value / 10) % 10;
        digits[2] = value % 10;
    }

    void upper(int rod, boolean active) {
        digits[rod] = lower(rod) + (active ? 5 : 0);
    }

    void lower(int rod, int active) {
        if (active < 0 || active > 4) throw new IllegalArgumentException("Lower beads outside 0..4");
        digits[rod] = (upper(rod) ? 5 : 0) + active;
    }

    void toggle(int rod, int bead) {
        if (bead == 0) {
            upper(rod, !upper(rod));
        } else {
            // Tapping lower bead 3 when 3 beads are up leaves 2; when only 1 is up, it raises the
            // count to 3.
            lower(rod, lower(rod) >= bead ? bead - 1 : bead);
        }
    }
}
