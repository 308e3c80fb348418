/*
 * Contract for building and saving a new widget from a registration request.
 */
package com.dalveza.service.registration;

import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.domain.Widget;

public interface WidgetServiceInterface {
	
	public Widget createWidget(IdsInstanceRequest request);
		
}
