/*
 * At startup, starts a polling watcher on every stored location of type INPUT. Each watcher is an
 * InputLocationWatcherService built from the shared file handler, the location path and the poll
 * interval from PropertiesUtility. The finished watcher is then passed to the injected executor to
 * run. A location whose watcher cannot be built is logged and skipped, so one bad path does not
 * stop the rest.
 */
package com.dalveza.service;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.exception.WatcherException;
import com.dalveza.service.watcher.ExecutorServiceInterface;
import com.dalveza.service.watcher.IncomingFileHandlerInterface;
import com.dalveza.service.watcher.InputLocationWatcherService;
import com.dalveza.service.watcher.WatcherServiceInterface;

import java.nio.file.Paths;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Component;

@Component
public class InitializationService implements InitializationServiceInterface
{
	private static Logger LOGGER = Logger.getLogger(InitializationService.class);

	@Inject
	private IncomingFileHandlerInterface fileHandler;

	@Inject
	LocationDaoInterface locationDao;

	@Inject
	PropertiesUtility propertiesUtility;

	@Inject
	private ExecutorServiceInterface executor;

	/**
	 * @see com.dalveza.service.InitializationServiceInterface#watchInputLocations()
	 */
	@Override
	@PostConstruct
	public void watchInputLocations()
	{
		//Get all the locations that are configured as type "INPUT", and start a watcher on each of them.
		List<Location> locations = locationDao.findAllLocationsByType(LocationType.INPUT);
		// Runs from @PostConstruct, so the injected DAO, properties and executor are present; an
		// empty list simply starts nothing.
		for(Location location : locations)
		{
			WatcherServiceInterface watcher = null;
			try
			{
				// The stored path string goes through Paths.get; the constructor may throw
				// WatcherException, handled below.
				watcher = new InputLocationWatcherService(fileHandler, 
						Paths.get(location.getLocationPath()),
						propertiesUtility.getInputLocationWatcherPollInterval());
			}
			catch (WatcherException we)
			{
				LOGGER.error("Exception encountered, can not watch input folder on startup: "
						+location.getLocationPath()+"; "+ we.getMessage());
				// Skips only this location; the loop carries on with the next one.
				continue;
			}

			// Reached only with a successfully built watcher.
			executor.startInputLocationWatcher(watcher);
		}
	}
}
