/*
 * Loads, saves and deletes the one Widget flagged as home instance, and removes its Instances,
 * through JPA; both removal methods find their target through retrieveWidget, and removeInstance
 * writes the change back through save.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.domain.Widget;
import com.dalveza.exception.WidgetNotFoundException;

import javax.management.InstanceNotFoundException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class WidgetDao implements WidgetDaoInterface {

	private Logger LOGGER = Logger.getLogger(WidgetDao.class);

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Widget retrieveWidget() throws WidgetNotFoundException {
		// Exactly one home widget must exist: none maps to WidgetNotFoundException, while several
		// make getSingleResult throw NonUniqueResultException, which is not caught here.
		Query query = entityManager.createQuery("SELECT w FROM Widget w WHERE w.homeInstance = true");
		try {
			return (Widget) query.getSingleResult();
		} catch (NoResultException e) {
			throw new WidgetNotFoundException("FontLink Connector does not exist or is not yet registered.");
		}
	}

	@Override
	public Widget save(Widget widget) {
		// A null id means the widget is not yet stored; persist keeps the same object, while merge
		// returns a managed copy that callers should use from then on.
		if (widget.getId() != null) {
			return entityManager.merge(widget);
		} else {
			entityManager.persist(widget);
			return widget;
		}
	}

	@Override
	public Widget removeInstance(Instance instance) throws IllegalArgumentException, WidgetNotFoundException, InstanceNotFoundException {
		if (instance.getInstanceId() == null) {
			throw new IllegalArgumentException();
		}
		Widget widget = retrieveWidget();
		Instance toRemove = null;
		// There is no break, so if several instances share the id only the last one is removed.
		for (Instance in : widget.getInstances()) {
			if (in.getInstanceId().equals(instance.getInstanceId())) {
				toRemove = in;
			}
		}
		if (toRemove != null) {
			widget.getInstances().remove(toRemove);
			return save(widget);
		} else {
			throw new InstanceNotFoundException();
		}
	}

	@Override
	public void removeWidget(Widget widget) {
		Widget toRemove = widget;
		try {
			// The argument only supplies the IP address for the log; the stored home widget is
			// what gets removed, and any failure is logged and swallowed.
			toRemove = retrieveWidget();
			entityManager.remove(toRemove);
		} catch (Exception e) {
			LOGGER.info("Failed to remove existing Widget at ip address: " + widget.getIpAddress() + "; " + e);
		}
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

}
