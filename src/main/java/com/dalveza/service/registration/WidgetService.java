/*
 * Creates and saves the one widget from a registration request, using the request's IP, a home
 * flag, a fixed port, and default relative staging and fonts folders for both path styles; after
 * saving, it has the properties utility set locations.
 */
package com.dalveza.service.registration;

import com.dalveza.dao.WidgetDaoInterface;
import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.domain.Widget;
import com.dalveza.service.PropertiesUtility;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

@Service
public class WidgetService implements WidgetServiceInterface {

	/**
	 * Forward-slash defaults for Mac and backslash defaults for Windows, both relative to the
	 * standalone folder.
	 */
	private static final String DEFAULT_STAGING_LOCATION_MAC = "standalone/staging/";
	private static final String DEFAULT_FONTS_LOCATION_MAC = "standalone/fonts/";
	private static final String DEFAULT_STAGING_LOCATION_WIN = "standalone\\staging\\";
	private static final String DEFAULT_FONTS_LOCATION_WIN = "standalone\\fonts\\";
	
	@Inject
	private WidgetDaoInterface widgetDao;
	
	@Inject
	private PropertiesUtility propertiesUtility;
	
	
	/*
	 * (non-Javadoc)
	 * @see WidgetServiceInterface#createWidget(com.dalveza.domain.TO.IdsInstanceRequest)
	 */
	@Override
	public Widget createWidget(IdsInstanceRequest request) {
		Widget widget = new Widget();
		widget.setIpAddress(request.getIp());
		widget.setHomeInstance(Boolean.TRUE);
		// The port is fixed here, not taken from the request, whose port is used for the instance
		// instead.
		widget.setPort(8486);
        widget.setStagingLocationMac(DEFAULT_STAGING_LOCATION_MAC);
        widget.setFontsLocationMac(DEFAULT_FONTS_LOCATION_MAC);
        widget.setStagingLocationWin(DEFAULT_STAGING_LOCATION_WIN);
        widget.setFontsLocationWin(DEFAULT_FONTS_LOCATION_WIN);
        widgetDao.save(widget);
        propertiesUtility.setLocations();
		return widget;
	}
}
