/*
 * Resolves the directories this service uses under the JBoss home given by the jboss_home system
 * property. There are two sets: fixed defaults under standalone/staging and standalone/fonts, and
 * user-defined paths copied from the stored Widget once after injection. Each getter picks the
 * Windows or the other variant from the os.name prefix, then prefixes jboss home and a separator.
 * The poll interval is passed straight through to the properties DAO.
 */
package com.dalveza.service;

import com.dalveza.dao.PropertiesDaoInterface;
import com.dalveza.dao.WidgetDaoInterface;
import com.dalveza.domain.Widget;
import com.dalveza.exception.WidgetNotFoundException;

import java.io.File;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * A utility class for accessing common configuration file(s).
 *
 */
@Service
public class PropertiesUtility
{

	//-------------------------------------------------------
	// instance variables
	//-------------------------------------------------------
	private static final String DEFAULT_STAGING_LOCATION_MAC = "standalone/staging/";	
	/**
	 * Defaults exist in both separator styles; osIsWindows chooses which one is used.
	 */
	private static final String DEFAULT_FONTS_LOCATION_MAC = "standalone/fonts/";
	private static final String DEFAULT_STAGING_LOCATION_WIN = "standalone\\staging\\";	
	private static final String DEFAULT_FONTS_LOCATION_WIN = "standalone\\fonts\\";

	@Inject
	WidgetDaoInterface widgetDao;

	@Inject
	PropertiesDaoInterface propertiesDao;

	/**
	 * If jboss_home is unset this stays null, and every path getter then starts with the text
	 * null.
	 */
	@Value("#{systemProperties['jboss_home']}")
	private String jbossHome;

	// user defined locations from the database
	private String winStagingDir;
	/**
	 * These stay null when no widget is stored, so getStagingDir and getFontCacheDir then end in
	 * null.
	 */
	private String winFontCacheDir;
	private String macStagingDir;
	private String macFontCacheDir;


	/**
	 * Runs once after injection; the widget's values are copied then, not read on each getter
	 * call.
	 */
	@PostConstruct
	public void setLocations()
	{
		Widget widget = null;

		try
		{
			widget = widgetDao.retrieveWidget();
		}
		catch (WidgetNotFoundException wnfe)
		{
			// no widget, user defined locations stay unset
			
		}

		if (widget != null)
		{
			winStagingDir = widget.getStagingLocationWin();
			winFontCacheDir = widget.getFontsLocationWin();
			macFontCacheDir = widget.getFontsLocationMac();
			macStagingDir = widget.getStagingLocationMac();
		}
	}

	
	/**
	 * Any os.name not starting with Win, Linux included, gets the mac paths.
	 */
	public boolean osIsWindows()
	{
		String os = System.getProperty("os.name");
		return os.startsWith("Win");
	}

	/**
	 * Gets the staging dir configured in the database, relative to JBoss Home
	 */
	public String getStagingDir()
	{
		if(osIsWindows())
		{
			return jbossHome + File.separator + winStagingDir; 
		}
		else
		{
			return jbossHome + File.separator + macStagingDir; 
		}
	}

	/**
	 * Gets staging dir for given OS, this uses default folder location in JBoss Home
	 */
	public String getDefaultStagingDir()
	{
		if(osIsWindows())
		{
			return jbossHome + File.separator + DEFAULT_STAGING_LOCATION_WIN;
		}
		else
		{
			// e.g. jboss home /opt/jb on a non-Windows host gives /opt/jb/standalone/staging/ with
			// a trailing separator.
			return jbossHome + File.separator + DEFAULT_STAGING_LOCATION_MAC; 
		}
	}	
	
	
	/**
	 * Gets the font cache dir configured in the database, relative to JBoss Home
	 */
	public String getFontCacheDir()
	{
		if(osIsWindows())
		{
			return jbossHome + File.separator + winFontCacheDir; 
		}
		else
		{
			return jbossHome + File.separator + macFontCacheDir; 
		}
	}

	/**
	 * Gets font cache dir for given OS, this uses default folder location in JBoss Home
	 */
	public String getDefaultFontCacheDir()
	{
		if(osIsWindows())
		{
			return jbossHome + File.separator + DEFAULT_FONTS_LOCATION_WIN;
		}
		else
		{
			return jbossHome + File.separator + DEFAULT_FONTS_LOCATION_MAC; 
		}
	}	
	
	public String getJbossHome()
	{
		return jbossHome;
	}
	
	
	/**
	 * Read from the DAO on each call, so a changed interval applies to watchers built afterwards.
	 */
	public int getInputLocationWatcherPollInterval() 
	{
		return propertiesDao.getInputLocationWatcherPollInterval();
	}
	

	/**
	 * Delegates to the DAO and returns its String result unchanged.
	 */
	public String setInputLocationWatcherPollInterval(String interval) 
	{
		return propertiesDao.setInputLocationWatcherPollInterval(interval);
	}
	
}
