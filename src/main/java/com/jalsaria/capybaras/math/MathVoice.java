/*
 * Plays a chain of raw clips named "math_" plus a key, one after another, with the shared music
 * ducked while they play. sequence calls stop, then play starts at index 0 and each completion
 * listener starts the next clip. stop increments serial, so callbacks from an older chain see a
 * stale ticket and quit. number turns 0..999 into one or two clip keys.
 */
package com.jalsaria.capybaras.math;

import android.content.Context;
import android.media.MediaPlayer;

final class MathVoice {
    private final Context context;
    private final MusicEngine music;
    private MediaPlayer player;
    /**
     * Bumped by every stop(); a chain keeps playing only while its ticket equals this value.
     */
    private int serial;
    boolean enabled = true;

    MathVoice(Context c, MusicEngine m) {context = c; music = m;}
    void speak(String name) {sequence(name);}

    void sequence(final String... names) {
        stop();
        if (!enabled) return;
        play(names, 0, serial);
    }
    private void play(final String[] names, final int index, final int ticket) {
        if (!enabled || ticket != serial || index >= names.length) { music.duck(false); return; }
        int res = context.getResources().getIdentifier("math_" + names[index], "raw", context.getPackageName());
        // A missing clip (identifier 0) is skipped, and the chain goes on to the next name.
        if (res == 0) { play(names, index + 1, ticket); return; }
        player = MediaPlayer.create(context, res);
        if (player == null) { music.duck(false); return; }
        music.duck(true);
        player.setVolume(.82f, .82f);
        player.setOnCompletionListener(p -> {
            if (ticket != serial) return;
            p.release(); player = null;
            play(names, index + 1, ticket);
        });
        player.start();
    }

    void number(int n) {
        if (n >= 0 && n < 200) speak("num_" + n);
        else if (n >= 200 && n <= 999) {
            // For 347 this plays hundreds_3 then num_47, and 300 plays hundreds_3 alone; values
            // below 0 or above 999 stay silent.
            int rest = n % 100;
            if (rest != 0) sequence("hundreds_" + (n / 100), "num_" + rest);
            else speak("hundreds_" + (n / 100));
        }
    }
    void stop() {
        serial++;
        if (player != null) { player.release(); player = null; }
        music.duck(false);
    }
}
