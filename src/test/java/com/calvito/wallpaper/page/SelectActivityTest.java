/*
 * Covers the sex chooser. Its title and choices stay hidden until the window first gains focus,
 * then animate in once. A tap stores the choice, opens MainActivity with a fade and closes the
 * chooser.
 */
package com.calvito.wallpaper.page;

import android.view.View;

import com.calvito.wallpaper.AppTest;
import com.calvito.wallpaper.R;
import com.calvito.wallpaper.setting.SettingConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectActivityTest extends AppTest {

    private static int animations(SelectActivity activity, int id) {
        // Robolectric's view shadow records each animation started on the view, so the size counts
        // how many were started.
        return shadowOf((View) activity.findViewById(id)).getAnimations().size();
    }

    @Test
    public void titleAndChoicesFlyInOnFirstFocus() {
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class).setup();
        SelectActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.set_title).getVisibility());
        controller.windowFocusChanged(true);
        // Runs the tasks posted by the focus callback without advancing the clock.
        idleFor(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_container).getVisibility());
        assertEquals(1, animations(activity, R.id.set_title));
        assertEquals(1, animations(activity, R.id.select_container));
        // Losing and regaining focus must not start the entrance again, so the count stays at one.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        idleFor(0);
        assertEquals(1, animations(activity, R.id.select_container));
    }

    @Test
    public void choosingStoresSexAndOpensTheList() {
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        activity.findViewById(R.id.set_girl).performClick();
        assertEquals("girl", SettingConfig.ReadSettingString(app, SettingConfig.SEX));
        // Only the next started activity is checked, so this must be the first activity the click
        // started.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.umeng_socialize_fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // The first chooser has finished, so a new one is built to test the boy choice.
        activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        activity.findViewById(R.id.set_boy).performClick();
        assertEquals("boy", SettingConfig.ReadSettingString(app, SettingConfig.SEX));
    }
}
