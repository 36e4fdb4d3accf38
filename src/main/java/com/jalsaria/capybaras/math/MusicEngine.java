/*
 * Runs the game's audio: one looping background track chosen from a fixed list, a one-shot spoken
 * prompt, and short effects through a four-stream SoundPool. updateVolume derives the music volume
 * from enabled and ducked, and both prompt and MathVoice call duck to lower the music while speech
 * plays. pause silences everything and blocks new effects and prompts until resume. release frees
 * both players and the pool.
 */
package com.jalsaria.capybaras.math;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

final class MusicEngine {
    private final Context context;
    private final int[] tracks = {
        R.raw.music_menu,
        R.raw.music_feed,
        R.raw.music_dress,
        R.raw.music_tidy,
        R.raw.music_bath,
        R.raw.music_sleep,
        R.raw.music_runner
    };
    private MediaPlayer player, prompt;
    /**
     * theme −1 means no track has been chosen yet; streamIndex only grows and picks slots in
     * streams round-robin.
     */
    private int theme = -1, streamIndex;
    private boolean enabled = true, paused, ducked;
    private final SoundPool effects;
    private final int click, success, level, transition, page;
    private final int[] streams = new int[4];

    MusicEngine(Context c) {
        context = c;
        effects = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        click = effects.load(c, R.raw.soft_click, 1);
        success = effects.load(c, R.raw.soft_success, 1);
        level = effects.load(c, R.raw.soft_level, 1);
        // Optional sounds: if the resource is absent the identifier is 0, and the click sound is
        // reused.
        int t = context.getResources().getIdentifier("soft_transition", "raw", context.getPackageName());
        int p = context.getResources().getIdentifier("soft_page", "raw", context.getPackageName());
        transition = t == 0 ? click : effects.load(c, t, 1);
        page = p == 0 ? click : effects.load(c, p, 1);
    }
    void setTheme(int index) {
        // Out-of-range indexes clamp, so −3 gives track 0 and 9 gives track 6. Asking for the
        // current theme does nothing, but a theme whose player failed to be created is tried
        // again.
        int next = Math.max(0, Math.min(tracks.length - 1, index));
        if (theme == next && player != null) return;
        theme = next;
        if (player != null) { player.release(); player = null; }
        try {
            player = MediaPlayer.create(context, tracks[next]);
            if (player != null) {
                player.setLooping(true);
                updateVolume();
                // While paused, the new track is prepared but starts only on resume.
                if (!paused) player.start();
            }
        } catch (RuntimeException ignored) {}
    }
    boolean isEnabled() { return enabled; }
    void setEnabled(boolean value) {
        enabled = value;
        if (!value) { stopEffects(); stopPrompt(); }
        updateVolume();
    }
    void prompt(String key) {
        stopPrompt();
        int res = context.getResources().getIdentifier("voice_" + key, "raw", context.getPackageName());
        if (res == 0 || paused || !enabled) return;
        prompt = MediaPlayer.create(context, res);
        if (prompt == null) return;
        duck(true);
        prompt.setVolume(.9f, .9f);
        prompt.setOnCompletionListener(p -> stopPrompt());
        prompt.start();
    }
    void stopPrompt() { if (prompt != null) { prompt.release(); prompt = null; } duck(false); }
    void duck(boolean value) { ducked = value; updateVolume(); }
    /**
     * Volume is .24 normally, .07 while ducked and 0 when disabled; a disabled player keeps
     * running silently.
     */
    private void updateVolume() { if (player == null) return; float v = enabled ? (ducked ? .07f : .24f) : 0f; player.setVolume(v, v); }
    /**
     * streamIndex % 4 overwrites the oldest recorded stream id, so stopEffects reaches only the
     * four most recent effects.
     */
    private void effect(int id, float v) { if (!enabled || paused) return; streams[streamIndex++ % streams.length] = effects.play(id, v, v, 1, 0, 1f); }
    private void stopEffects() { for (int i = 0; i < streams.length; i++) { if (streams[i] != 0) effects.stop(streams[i]); streams[i] = 0; } }
    void click() { effect(click, .38f); }
    void success() { effect(success, .40f); }
    void level() { effect(level, .42f); }
    void transition() { effect(transition, .32f); }
    void page() { effect(page, .26f); }
    void pause() { paused = true; if (player != null && player.isPlaying()) player.pause(); stopEffects(); stopPrompt(); }
    void resume() { paused = false; if (player != null) player.start(); }
    void release() { stopPrompt(); if (player != null) { player.release(); player = null; } effects.release(); }
}
