package in.fenravo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsUtilsTest {

    @Test
    public void typedValuesRoundTripAndAnUnsetKeyIsToldApart() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PrefsUtils.contains(context, "fenravo_prefs", "user_fans"));
        assertEquals(7, PrefsUtils.getInt(context, "fenravo_prefs", "user_fans", 7));

        PrefsUtils.putInt(context, "fenravo_prefs", "user_fans", 0);
        PrefsUtils.putLong(context, "fenravo_prefs", "last_recommend_time", 1234567890123L);
        PrefsUtils.putString(context, "fenravo_prefs", "fcm_token", "token");
        PrefsUtils.putBoolean(context, "common_config", "notification", false);

        assertTrue(PrefsUtils.contains(context, "fenravo_prefs", "user_fans"));
        assertEquals(0, PrefsUtils.getInt(context, "fenravo_prefs", "user_fans", 7));
        assertEquals(1234567890123L, PrefsUtils.getLong(context, "fenravo_prefs", "last_recommend_time", 0));
        assertEquals("token", PrefsUtils.getString(context, "fenravo_prefs", "fcm_token", null));
        assertFalse(PrefsUtils.getBoolean(context, "common_config", "notification", true));

        PrefsUtils.clear(context, "fenravo_prefs");
        assertFalse(PrefsUtils.contains(context, "fenravo_prefs", "fcm_token"));
        assertFalse(PrefsUtils.getBoolean(context, "common_config", "notification", true));
    }
}
