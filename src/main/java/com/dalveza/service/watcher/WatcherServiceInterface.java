/*
 * A directory watcher: processEvents runs its blocking loop, and getWatchDir names the watched
 * directory.
 */
package com.dalveza.service.watcher;

public interface WatcherServiceInterface {
    void processEvents();
    String getWatchDir();
}
