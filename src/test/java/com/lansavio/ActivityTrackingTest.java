/*
 * Robolectric tests on a plain Application, so the agent is started here through the LansaVio
 * entry points rather than the manifest. The first test checks the shared ActivityMonitor's lists
 * and menu set after each hook; the second checks that the layout inflater wrapper reports each
 * inflated layout id for its activity and does not keep inflaters alive.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lansavio.android.LansaVio;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hooks, and the layouts that an activity inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityTrackingTest {

    final ActivityMonitor monitor = ActivityMonitor.getInstance();

    @Test
    public void theHooksStartTheAgentAndTrackAnActivityUntilItIsDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        // Requires that nothing has set LansaVioHook's static context before this call.
        assertNull(LansaVioHook.getContext());
        LansaVio._ir_1(app);
        assertSame(app, LansaVioHook.getContext());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        // Tracking activity here matters: the menu hook and later inflations are recorded only for
        // tracked activities.
        LansaVio._ir_2(activity);
        LansaVio._ir_3(activity, activity.getMenuInflater());
        LansaVio._ir_4(later);
        assertEquals(Arrays.asList(activity, later), monitor.activities);
        assertEquals(Arrays.asList(activity.getTaskId(), later.getTaskId()), monitor.activityIds);
        // Both are plain Activity, so the class name appears twice; only the activities themselves
        // are kept unique.
        assertEquals(Arrays.asList("android.app.Activity", "android.app.Activity"), monitor.activityClassNames);
        assertEquals(Collections.singleton(activity), monitor.menuActivities);

        // Destroying activity must clear its id and its menu entry while later stays in place.
        LansaVio._ir_5(activity);
        assertEquals(Arrays.asList(later), monitor.activities);
        assertEquals(Arrays.asList(later.getTaskId()), monitor.activityIds);
        assertTrue(monitor.menuActivities.isEmpty());
    }

    @Test
    public void theWrappedInflaterInflatesAndReportsEachLayoutId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LansaVio._ir_2(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        LayoutInflater wrapped = ActivityLayoutInflater.wrap(inflater, activity);
        // Wrapping the same inflater again must return the same wrapper object.
        assertSame(wrapped, ActivityLayoutInflater.wrap(inflater, activity));

        assertTrue(wrapped.inflate(android.R.layout.simple_list_item_1, null) instanceof TextView);
        wrapped.inflate(android.R.layout.simple_list_item_2, null, false);
        // Both ids land in one set for the activity, whether inflated with two arguments or with
        // attachToRoot false.
        assertEquals(new java.util.HashSet<Integer>(Arrays.asList(android.R.layout.simple_list_item_1,
                android.R.layout.simple_list_item_2)), monitor.layoutIds.get(activity));

        // The clone is reachable only through the weak reference, so it can be collected once
        // nothing else holds it.
        WeakReference<LayoutInflater> dropped = new WeakReference<LayoutInflater>(inflater.cloneInContext(activity));
        ActivityLayoutInflater.wrap(dropped.get(), activity);
        // System.gc is only a request, so it is tried up to 20 times before the assert.
        for (int i = 0; i < 20 && dropped.get() != null; i++) System.gc();
        assertNull("the wrapper map must not keep an inflater alive", dropped.get());
    }
}
