/*
 * Checks that the launch intent for the com.valvinex package points at UnityPlayerActivity, and
 * that the activity built from that intent is still open after startup.
 */
package com.dormefen.jqlm.test;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void theGameActivityIsTheLauncherAndOpens() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valvinex");
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so a finish called
        // anywhere during startup would show in isFinishing.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
