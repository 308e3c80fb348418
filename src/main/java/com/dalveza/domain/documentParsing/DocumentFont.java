/*
 * Abstract view of one font found in a parsed document, exposed as seven getters that subclasses
 * such as ParsedAdobeFontResource implement.
 */
package com.dalveza.domain.documentParsing;

public abstract class DocumentFont {

    public abstract String getFontName();
    public abstract String getFontFamily();
    public abstract String getFontFace();
    public abstract String getFontType();
    public abstract String getVersionString();
    public abstract Boolean getComposite();
    public abstract String getFontFileName();

}
