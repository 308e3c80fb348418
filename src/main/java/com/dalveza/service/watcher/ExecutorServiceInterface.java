/*
 * Starts and stops background watchers for input directories, keyed by directory path.
 */
package com.dalveza.service.watcher;

public interface ExecutorServiceInterface {
    public void startInputLocationWatcher(WatcherServiceInterface watcher);
    public void removeInputLocationWatcher(String location);
}
