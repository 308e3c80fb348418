/*
 * One Font element from the DalvezaFontSense list, holding names, kind, version, and numeric size
 * and checksum values. The element names on the setters differ from the Java names, mostly in
 * capitalisation; fontSenseId, however, is filled from the FontSense_1.2_Checksum element. The
 * numeric fields are Long objects, so a missing element leaves them null.
 * DocumentParsingResultsObject.getFonts keys its map on fontSenseId and uses postscriptName as the
 * value.
 */
package com.dalveza.domain.documentParsing;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Font")
public class ParsedDalvezaFont {

    private String postscriptName;
    private String family;
    private String foundry;
    private String fontKind;
    private Long fontSenseId;
    private String version;
    /**
     * OutlineFileSize, KerningChecksum and Checksum are only stored here; nothing in this class
     * compares or checks them.
     */
    private Long outlineFileSize;
    private Long kerningCheckSum;
    private Long checkSum;

    public ParsedDalvezaFont() {
    }

    public String getPostscriptName() {
        return postscriptName;
    }

    /**
     * The capitalised PostScriptName element fills the value side of the map that getFonts builds.
     */
    @XmlElement(name = "PostScriptName")
    public void setPostscriptName(String postscriptName) {
        this.postscriptName = postscriptName;
    }

    public String getFamily() {
        return family;
    }

    @XmlElement(name = "Family")
    public void setFamily(String family) {
        this.family = family;
    }

    public String getFoundry() {
        return foundry;
    }

    @XmlElement(name = "Foundry")
    public void setFoundry(String foundry) {
        this.foundry = foundry;
    }

    public String getFontKind() {
        return fontKind;
    }

    @XmlElement(name = "FontKind")
    public void setFontKind(String fontKind) {
        this.fontKind = fontKind;
    }

    public Long getFontSenseId() {
        return fontSenseId;
    }

    /**
     * This element supplies the id that getFonts uses as a map key; if the element is absent, the
     * font ends up under a null key there.
     */
    @XmlElement(name = "FontSense_1.2_Checksum")
    public void setFontSenseId(Long fontSenseId) {
        this.fontSenseId = fontSenseId;
    }

    public String getVersion() {
        return version;
    }

    @XmlElement(name = "Version")
    public void setVersion(String version) {
        this.version = version;
    }

    public Long getOutlineFileSize() {
        return outlineFileSize;
    }

    @XmlElement(name = "OutlineFileSize")
    public void setOutlineFileSize(Long outlineFileSize) {
        this.outlineFileSize = outlineFileSize;
    }

    public Long getKerningCheckSum() {
        return kerningCheckSum;
    }

    @XmlElement(name = "KerningChecksum")
    public void setKerningCheckSum(Long kerningCheckSum) {
        this.kerningCheckSum = kerningCheckSum;
    }

    public Long getCheckSum() {
        return checkSum;
    }

    @XmlElement(name = "Checksum")
    public void setCheckSum(Long checkSum) {
        this.checkSum = checkSum;
    }
}
