/*
 * A JPA entity for table WIDGET holding an address, a port, a home flag, font and staging
 * locations in Win and Mac variants, and the Instance rows that belong to it. Instance owns the
 * link through its widget field and the shared WIDGETID column. Loading a widget eagerly brings
 * its instances and, through them, their locations.
 */
package com.dalveza.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "WIDGET")
public class Widget implements Serializable {

    @Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    @Column(name="WIDGETID")
    private Long	id;

    private String ipAddress;

    private Integer port;

    /**
     * Because Instance owns the relationship, addInstance only updates this in-memory set, and the
     * instance's widget must also be set for the WIDGETID column to be written. Cascade ALL and
     * orphanRemoval make saves, deletes and removals from this set apply to the instances.
     */
    @OneToMany(mappedBy = "widget", fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Instance> instances = new HashSet<>();

    private Boolean homeInstance;

    private String fontsLocationWin;
    private String fontsLocationMac;

    private String stagingLocationWin;
    private String stagingLocationMac;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Set<Instance> getInstances() {
        return instances;
    }

    public void setInstances(Set<Instance> instances) {
        this.instances = instances;
    }

    /**
     * Instance equality uses port alone, so adding an instance whose port is already present
     * leaves the set unchanged.
     */
    public void addInstance(Instance instance) {
        instances.add(instance);
    }

    public String getFontsLocationWin() {
        return fontsLocationWin;
    }

    public void setFontsLocationWin(String fontsLocationWin) {
        this.fontsLocationWin = fontsLocationWin;
    }

    public String getFontsLocationMac() {
        return fontsLocationMac;
    }

    public void setFontsLocationMac(String fontsLocationMac) {
        this.fontsLocationMac = fontsLocationMac;
    }

    public String getStagingLocationWin() {
        return stagingLocationWin;
    }

    public void setStagingLocationWin(String stagingLocationWin) {
        this.stagingLocationWin = stagingLocationWin;
    }

    public String getStagingLocationMac() {
        return stagingLocationMac;
    }

    public void setStagingLocationMac(String stagingLocationMac) {
        this.stagingLocationMac = stagingLocationMac;
    }

    public Boolean getHomeInstance() {
        return homeInstance;
    }

    public void setHomeInstance(Boolean homeInstance) {
        this.homeInstance = homeInstance;
    }
}
