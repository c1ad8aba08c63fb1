/*
 * Stand-in for the part of the Android system that starts an instrumentation: under Robolectric
 * Context.startInstrumentation reaches no activity manager. Like the system, this shadow makes the
 * named Instrumentation in the app's process, gives it the app as its target context and calls its
 * onCreate with the arguments. Named in robolectric.properties.
 */
package com.lansavio.stubs;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {

    @Implementation
    protected boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        Instrumentation instrumentation;
        try {
            instrumentation = (Instrumentation) Class.forName(className.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return false;
        }
        ReflectionHelpers.setField(instrumentation, "mInstrContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(instrumentation, "mAppContext", RuntimeEnvironment.getApplication());
        instrumentation.onCreate(arguments);
        return true;
    }
}
