/*
 * Wraps an activity's LayoutInflater so that each inflation by resource id is first reported to
 * ActivityMonitor together with the owning activity and then handed to the wrapped inflater. Every
 * other call, including parser-based inflation, factories and filters, passes straight through to
 * the delegate. wrap reuses a cached wrapper while one for that inflater is still alive and
 * otherwise creates a new one. cloneInContext re-wraps each clone with the same activity, so
 * inflaters derived from this one keep reporting.
 */
package com.lansavio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public class ActivityLayoutInflater extends LayoutInflater {

    // one wrapper per wrapped inflater, both held weakly so that a gone activity's are freed
    private static final Map<LayoutInflater, WeakReference<ActivityLayoutInflater>> WRAPPERS
            = Collections.synchronizedMap(new WeakHashMap<LayoutInflater, WeakReference<ActivityLayoutInflater>>());

    /**
     * The inflater that does the real work; set once by the constructor.
     */
    private LayoutInflater delegate;
    /**
     * Passed to ActivityMonitor on every id-based inflate; it is fixed when the wrapper is
     * created.
     */
    private Activity activity;

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // The clone is wrapped rather than returned bare, so inflaters cloned for child contexts
        // still report with this activity.
        return wrap(delegate.cloneInContext(newContext), activity);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public LayoutInflater.Filter getFilter() {
        return delegate.getFilter();
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        // The monitor is told before delegation, so it sees the resource id even when the
        // inflation itself then throws.
        ActivityMonitor.getInstance().onInflate(resource, activity, 0, root);
        return delegate.inflate(resource, root);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        ActivityMonitor.getInstance().onInflateWithAttach(resource, activity, 0, root, attachToRoot);
        return delegate.inflate(resource, root, attachToRoot);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        // Parser-based inflation is not reported; only the two resource-id overloads reach
        // ActivityMonitor.
        return delegate.inflate(parser, root);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        return delegate.inflate(parser, root, attachToRoot);
    }

    @Override
    public void setFactory(Factory factory) {
        delegate.setFactory(factory);
    }

    @Override
    public void setFactory2(Factory2 factory) {
        delegate.setFactory2(factory);
    }

    @Override
    public void setFilter(LayoutInflater.Filter filter) {
        delegate.setFilter(filter);
    }

    @Override
    public void setPrivateFactory(Factory2 factory) {
        delegate.setPrivateFactory(factory);
    }

    private ActivityLayoutInflater(LayoutInflater src, Activity act) {
        // The base class gets no context, which is why getContext is overridden to return the
        // delegate's context instead.
        super(null);
        this.delegate = src;
        this.activity = act;
    }

    public static LayoutInflater wrap(LayoutInflater layoutInflater, Activity activity) {
        // A missing entry and an entry whose weak referent has been cleared both lead to a new
        // wrapper. The activity argument is only used when a wrapper is created; a live cached
        // wrapper keeps the activity it was first made with.
        WeakReference<ActivityLayoutInflater> ref = WRAPPERS.get(layoutInflater);
        ActivityLayoutInflater wrapper = ref == null ? null : ref.get();
        if (wrapper == null) {
            wrapper = new ActivityLayoutInflater(layoutInflater, activity);
            WRAPPERS.put(layoutInflater, new WeakReference<ActivityLayoutInflater>(wrapper));
        }
        return wrapper;
    }
}
