/*
 * Persistence contract for the home Widget: fetch it, save it, drop one of its Instances by id, or
 * delete it; lookups signal absence with checked exceptions.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.domain.Widget;
import com.dalveza.exception.WidgetNotFoundException;

import javax.management.InstanceNotFoundException;

public interface WidgetDaoInterface {
	public Widget retrieveWidget() throws WidgetNotFoundException;

	public Widget save(Widget widget);

	public Widget removeInstance(Instance instance) throws IllegalArgumentException, WidgetNotFoundException, InstanceNotFoundException;

	public void removeWidget(Widget widget);
}
