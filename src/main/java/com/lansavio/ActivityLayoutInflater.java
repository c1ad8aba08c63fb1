package com.lansavio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ActivityLayoutInflater extends LayoutInflater {

    // one wrapper per wrapped inflater
    private static Map<LayoutInflater, ActivityLayoutInflater> WRAPPERS
            = Collections.synchronizedMap(new HashMap<LayoutInflater, ActivityLayoutInflater>());

    private LayoutInflater delegate;
    private Activity activity;

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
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
        super(null);
        this.delegate = src;
        this.activity = act;
    }

    public static LayoutInflater wrap(LayoutInflater layoutInflater, Activity activity) {
        ActivityLayoutInflater wrapper = WRAPPERS.get(layoutInflater);
        if (wrapper == null) {
            wrapper = new ActivityLayoutInflater(layoutInflater, activity);
            WRAPPERS.put(layoutInflater, wrapper);
        }
        return wrapper;
    }
}
