/*
 * Starts one background watcher task per input directory and keeps its Future keyed by the
 * directory string. A directory can therefore be watched at most once at a time, and its task can
 * be stopped later by the same string.
 */
package com.dalveza.service.watcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ExecutorService implements ExecutorServiceInterface {

    private static final Logger LOGGER = Logger.getLogger(ExecutorService.class);

    /**
     * Entries are added only by startInputLocationWatcher and removed only by
     * removeInputLocationWatcher, so a watcher loop that ends on its own keeps its entry.
     */
    private Map<String, Future> watchersByLocation;

    @Inject
    SimpleAsyncTaskExecutor taskExecutor;

    public ExecutorService() {
        watchersByLocation = new HashMap<String, Future>();
    }

    @Override
    public void startInputLocationWatcher(WatcherServiceInterface watcher) {
        if (watcher != null && !watchersByLocation.containsKey(watcher.getWatchDir())) {
            InputLocationWatcherTask task = new InputLocationWatcherTask(taskExecutor, watcher);
            Future future = task.execute();
            watchersByLocation.put(watcher.getWatchDir(), future);
            LOGGER.info("****** Adding a watcher location: " + watcher.getWatchDir() + " ******");
        } else {
            LOGGER.error("****** Watcher location already registered: " + watcher.getWatchDir() + " ******");
        }
    }

    @Override
    public void removeInputLocationWatcher(String location) {
        Future threadToStop = watchersByLocation.get(location);
        if (threadToStop != null) {
            // Cancelling with interruption makes the watcher's poll throw InterruptedException,
            // which closes its watch service and ends its loop.
            threadToStop.cancel(true);
            watchersByLocation.remove(location);
            LOGGER.info("****** Done watching input location: " + location + " ******");
        } else {
            LOGGER.info("****** Attempt to remove watcher, but watcher already gone for: Input location: " + location + " ******");
        }
    }
}
