/*
 * Keeps a process-wide record of live activities in three lists filled together (the activity, its
 * task id, its class name), plus the set that built an options menu and the layout ids each
 * tracked activity inflated. The lifecycle hooks call track, onOptionsMenu and untrack, and the
 * inflater calls onInflate, which records ids only for tracked activities. dispatchEvent walks the
 * activity list and posts to the main looper a restart for each activity whose class name equals
 * the reloaded one, and a menu refresh for each other activity that built a menu.
 */
package com.lansavio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities, so that a reload can restart or refresh them.
 */
public class ActivityMonitor {

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whatever thread dispatchEvent
     * runs on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write lets dispatchEvent iterate a snapshot while another thread tracks or untracks,
     * without ConcurrentModificationException.
     */
    final List<Activity> activities = new CopyOnWriteArrayList<Activity>();
    /**
     * Activities in one task share an id, so duplicates are normal here.
     */
    final List<Integer> activityIds = new CopyOnWriteArrayList<Integer>();
    final List<String> activityClassNames = new CopyOnWriteArrayList<String>();
    final Set<Activity> menuActivities = Collections.synchronizedSet(new HashSet<Activity>());
    final Map<Activity, Set<Integer>> layoutIds = Collections.synchronizedMap(new HashMap<Activity, Set<Integer>>());

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so contains-then-add is atomic and the three lists grow together; a second call
     * for the same activity does nothing.
     */
    synchronized void track(Activity activity) {
        if (activities.contains(activity)) return;
        activities.add(activity);
        activityIds.add(activity.getTaskId());
        activityClassNames.add(activity.getClass().getName());
    }

    void onOptionsMenu(Activity activity) {
        track(activity);
        menuActivities.add(activity);
    }

    /**
     * Integer.valueOf makes this remove(Object) rather than remove(int index), which would drop
     * the entry at that position.
     */
    synchronized void untrack(Activity activity) {
        if (activities.remove(activity)) {
            activityIds.remove(Integer.valueOf(activity.getTaskId()));
            activityClassNames.remove(activity.getClass().getName());
        }
        menuActivities.remove(activity);
        layoutIds.remove(activity);
    }

    /**
     * flags and root do not affect what is recorded; repeated inflations of one layout collapse in
     * the set.
     */
    void onInflate(int resource, Activity activity, int flags, ViewGroup root) {
        if (!activities.contains(activity)) return;
        // A synchronized map uses itself as its lock, so holding it makes the get-then-put pair
        // atomic against other map calls.
        synchronized (layoutIds) {
            Set<Integer> ids = layoutIds.get(activity);
            if (ids == null) {
                ids = new HashSet<Integer>();
                layoutIds.put(activity, ids);
            }
            ids.add(resource);
        }
    }

    void onInflateWithAttach(int resource, Activity activity, int flags, ViewGroup root, boolean attachToRoot) {
        onInflate(resource, activity, flags, root);
    }

    /**
     * Restarts the tracked activities of the reloaded class and refreshes the options menus of the
     * others, on the main thread.
     */
    static void dispatchEvent(ActivityMonitor tracker, String className, Event event) {
        for (Activity activity : tracker.activities) {
            if (activity.getClass().getName().equals(className)) {
                mainHandler.post(new RestartActivityTask(tracker, activity, activity.getTaskId()));
            } else if (tracker.menuActivities.contains(activity)) {
                mainHandler.post(new InvalidateMenuTask(tracker, activity));
            }
        }
    }
}
