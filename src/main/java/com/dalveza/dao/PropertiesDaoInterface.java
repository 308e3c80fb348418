/*
 * Gets the watcher poll interval as an int and sets it from a string.
 */
package com.dalveza.dao;

public interface PropertiesDaoInterface {
    public int getInputLocationWatcherPollInterval();
    public String setInputLocationWatcherPollInterval(String interval);
}
