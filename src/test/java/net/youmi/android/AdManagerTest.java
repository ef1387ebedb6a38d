/*
 * Checks that AdManager.init stores the app id, secret and test-mode flag it is given, and that it
 * refuses the sample app id with IllegalArgumentException.
 */
package net.youmi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void initSetsTheAppIdSecretAndTestModeAndRefusesTheSampleId() {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.init("3a1f09c2b7d45e60", "e4d2c81f", true);
        assertEquals("3a1f09c2b7d45e60", AdManager.getAppId(context));
        assertEquals("e4d2c81f", AdManager.getAppSec(context));
        assertTrue(AdManager.isInTestMode());
        // The catch also asserts that the refused call left the stored id and test mode unchanged.
        try {
            AdManager.init("sample_app_id", "other", false);
            fail("the sample app id was taken");
        } catch (IllegalArgumentException refused) {
            assertEquals("3a1f09c2b7d45e60", AdManager.getAppId(context));
            assertTrue(AdManager.isInTestMode());
        }
    }
}
