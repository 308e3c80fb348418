/*
 * Binds the Fonts element: its Bag wrapper holds li items, and each item is read into a
 * ParsedAdobeFontResource.
 */
package com.dalveza.domain.documentParsing;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Fonts")
public class ParsedAdobeFontBag {

    /**
     * Starts empty, so the getter returns a list even before anything has been set.
     */
    private List<ParsedAdobeFontResource> adobeFontResources = new ArrayList<ParsedAdobeFontResource>();

    public ParsedAdobeFontBag() {
    }

    public List<ParsedAdobeFontResource> getAdobeFontResources() {
        return adobeFontResources;
    }

    @XmlElementWrapper(name = "Bag")
    @XmlElement(name = "li")
    public void setAdobeFontResources(List<ParsedAdobeFontResource> adobeFontResources) {
        this.adobeFontResources = adobeFontResources;
    }
}
