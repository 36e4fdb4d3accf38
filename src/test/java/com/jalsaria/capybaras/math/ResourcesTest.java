/*
 * Checks under Robolectric that the generated raw ids and the packaged resources agree both ways,
 * by entry name and by getIdentifier, then that the app name string, the AppTheme style, each
 * character's body and eye bitmaps and a MusicEngine all load.
 */
package com.jalsaria.capybaras.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test public void rJavaMatchesTheResourceTable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // MusicEngine plays R.raw ids directly and MathVoice looks clips up by name: both must meet.
        for (Field field : R.raw.class.getFields()) {
            assertEquals(field.getName(), res.getResourceEntryName(field.getInt(null)));
            assertEquals(field.getInt(null), res.getIdentifier(field.getName(), "raw", app.getPackageName()));
        }
        assertEquals("string", res.getResourceTypeName(R.string.app_name));
        assertEquals("AppTheme", res.getResourceEntryName(R.style.AppTheme));
        Characters characters = new Characters(app);
        // One body and one eyes bitmap per name in Characters.NAMES.
        for (int i = 0; i < Characters.NAMES.length; i++) { assertNotNull(characters.bodies[i]); assertNotNull(characters.eyes[i]); }
        // The engine is released at once; only its construction is checked.
        new MusicEngine(app).release();
    }
}
