/*
 * Wraps a watcher's blocking processEvents loop in a Runnable, submits it to the Spring task
 * executor, and returns the Future that ExecutorService keeps for cancellation.
 */
package com.dalveza.service.watcher;

import java.util.concurrent.Future;

import org.springframework.core.task.SimpleAsyncTaskExecutor;

public class InputLocationWatcherTask {

    private SimpleAsyncTaskExecutor executor;
    private WatcherServiceInterface watcherService;

    public InputLocationWatcherTask(SimpleAsyncTaskExecutor taskExecutor, WatcherServiceInterface watcher){
        executor = taskExecutor;
        watcherService = watcher;
    }

    public Future<?> execute(){
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                watcherService.processEvents();
            };
        };
        // SimpleAsyncTaskExecutor runs each submitted task on a new thread, so each watcher gets
        // its own thread.
        return executor.submit(runnable);
    }

}
