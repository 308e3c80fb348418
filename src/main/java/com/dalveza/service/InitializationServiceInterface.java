/*
 * Contract for starting a watcher on each stored input location, to catch new documents.
 */
package com.dalveza.service;

public interface InitializationServiceInterface
{

	/**
	 * Retrieves all input locations and starts an InputLocationWatcherService on each of them,
	 * to watch for new documents.
	 */
	public abstract void watchInputLocations();

}
