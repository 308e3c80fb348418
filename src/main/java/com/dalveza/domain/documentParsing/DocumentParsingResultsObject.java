/*
 * JAXB binding for a parsed-document XML whose root element is document. It holds a sourceDocument
 * string, a Fonts element read into ParsedAdobeFontBag, and a DalvezaFontSense wrapper whose Font
 * children become ParsedDalvezaFont entries. The annotations sit on the setters, so JAXB maps the
 * data through the getter and setter pairs. getFonts then flattens the parsed fonts into a map
 * from id to PostScript name.
 */
package com.dalveza.domain.documentParsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="document")
public class DocumentParsingResultsObject {

    private String sourceDocument;
    /**
     * Starts empty, so getFonts returns an empty map before any fonts are set.
     */
    private List<ParsedDalvezaFont> dalvezaFonts = new ArrayList<ParsedDalvezaFont>();
    private ParsedAdobeFontBag adobeFonts;

    public DocumentParsingResultsObject() {
    }

    public String getSourceDocument() {
        return sourceDocument;
    }

    @XmlElement(name = "sourceDocument")
    public void setSourceDocument(String sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

    public ParsedAdobeFontBag getAdobeFonts() {
        return adobeFonts;
    }

    @XmlElement(name = "Fonts")
    public void setAdobeFonts(ParsedAdobeFontBag adobeFonts) {
        this.adobeFonts = adobeFonts;
    }

    public List<ParsedDalvezaFont> getDalvezaFonts() {
        return dalvezaFonts;
    }

    @XmlElementWrapper(name = "DalvezaFontSense")
    @XmlElement(name = "Font")
    public void setDalvezaFonts(List<ParsedDalvezaFont> dalvezaFonts) {
        this.dalvezaFonts = dalvezaFonts;
    }

    /**
     * Builds a new map on each call. When two fonts share an id, only the later font's name is
     * kept. A font with no id is stored under a null key, which HashMap permits.
     */
    public Map<Long, String> getFonts() {
        Map<Long, String> fontSenseIds = new HashMap<Long, String>();
        for (ParsedDalvezaFont font : this.dalvezaFonts) {
            fontSenseIds.put(font.getFontSenseId(), font.getPostscriptName());
        }

        return fontSenseIds;
    }
}
