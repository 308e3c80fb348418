/*
 * One li entry of the Fonts bag, implementing the DocumentFont getters so that other code can
 * handle it as a generic document font. Each XmlElement annotation on a setter names the child
 * element that fills that property, and each element name matches the Java property name. Values
 * are kept exactly as parsed. composite is a Boolean object, so when its element is absent the
 * value is null, not false.
 */
package com.dalveza.domain.documentParsing;

import javax.xml.bind.annotation.XmlElement;

public class ParsedAdobeFontResource extends DocumentFont{

    private String fontName;
    private String fontFamily;
    private String fontFace;
    private String fontType;
    private String versionString;
    private Boolean composite;
    private String fontFileName;

    /**
     * JAXB needs this no-argument constructor to build each li entry.
     */
    public ParsedAdobeFontResource() {
    }

    public String getFontName() {
        return fontName;
    }

    @XmlElement(name = "fontName")
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    @XmlElement(name = "fontFamily")
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFace() {
        return fontFace;
    }

    @XmlElement(name = "fontFace")
    public void setFontFace(String fontFace) {
        this.fontFace = fontFace;
    }

    public String getFontType() {
        return fontType;
    }

    @XmlElement(name = "fontType")
    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public String getVersionString() {
        return versionString;
    }

    @XmlElement(name = "versionString")
    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    public Boolean getComposite() {
        return composite;
    }

    /**
     * Read with XML Schema boolean rules, so the text true or 1 gives true, and false or 0 gives
     * false.
     */
    @XmlElement(name = "composite")
    public void setComposite(Boolean composite) {
        this.composite = composite;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    @XmlElement(name = "fontFileName")
    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }
}
