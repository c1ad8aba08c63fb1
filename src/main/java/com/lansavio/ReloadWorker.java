package com.lansavio;

class ReloadWorker implements Runnable {
    public void run() {
        while (true) {
            String className = null;
            try {
                className = ReloaderState.queue.take();
                ClassHotLoader.reloadClass(className);
            } catch (Throwable e) {
                AppLog.error(ReloaderState.TAG, "can't reload: " + className, e);
                // eat the exception and go on with the loop.
            }
        }
    }    
}
