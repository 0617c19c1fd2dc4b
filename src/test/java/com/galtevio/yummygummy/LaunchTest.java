/*
 * Checks that launching the game makes the activity under test Unity's current activity and shows
 * four toasts, the last starting with "Modded by".
 */
package com.galtevio.yummygummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends GameTestBase {
    @Test
    public void launchedActivityIsUnitysAndShowsTheCreditToasts() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Modded by"));
    }
}
