/*
 * A JPA entity for table INSTANCE that ties a port to one Widget through column WIDGETID and owns
 * a set of Location rows; its id is generated by the database on insert.
 */
package com.dalveza.domain;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "INSTANCE")
public class Instance {

    @Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    private Long instanceId;

    @ManyToOne
    @JoinColumn(name = "WIDGETID")
    private Widget widget;

    private Integer port;

    /**
     * Location's idsInstance field owns this link. Cascade ALL and orphanRemoval apply saves and
     * deletes to the locations and delete any location dropped from the set, and the set loads
     * together with the instance.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idsInstance", fetch = FetchType.EAGER, orphanRemoval = true)
    private Set<Location> locations;

    public Instance() {
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Set<Location> getLocations() {
        return locations;
    }

    public void setLocations(Set<Location> locations) {
        this.locations = locations;
    }

	/**
	 * Only port decides equality and hash, so instances on port 8080 from different widgets are
	 * equal and a HashSet keeps just one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Instance instance = (Instance) o;

		if (port != null ? !port.equals(instance.port) : instance.port != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (port != null ? port.hashCode() : 0);
	}
}
