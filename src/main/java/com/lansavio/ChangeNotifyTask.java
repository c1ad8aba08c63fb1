/*
 * Callable that reloads one named class through ClassHotLoader when run and always returns null.
 */
package com.lansavio;

import java.util.concurrent.Callable;

final class ChangeNotifyTask implements Callable<Object> {

    final String className;

    ChangeNotifyTask(String cls) {
        this.className = cls;
    }

    public Object call() {
        ClassHotLoader.reloadClass(className);
        return null;
    }

}
