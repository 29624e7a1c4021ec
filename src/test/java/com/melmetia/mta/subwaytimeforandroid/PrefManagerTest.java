/*
 * Checks that a fresh PrefManager reports a first launch, and that clearing the flag persists,
 * since a second instance over the same application then reads false.
 */
package com.melmetia.mta.subwaytimeforandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {
    @Test
    public void firstLaunchUntilSaidOtherwiseAndKept() {
        PrefManager first = new PrefManager(RuntimeEnvironment.getApplication());
        assertTrue(first.isFirstTimeLaunch());
        first.setFirstTimeLaunch(false);
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
    }
}
