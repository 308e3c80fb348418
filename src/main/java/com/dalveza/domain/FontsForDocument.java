/*
 * Collects, for one document, the fonts matched to it, the fonts that failed, and the fonts the
 * document itself names. Getters hand out read-only views over the current lists, while setters
 * install the caller's list as is, so later changes to that list show through.
 */
package com.dalveza.domain;

import com.dalveza.domain.documentParsing.DocumentFont;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Wrapper object for Fonts for a single document. Lives as a sub element of
 * ActivationContainer
 */
public class FontsForDocument {
    private List<FontInterface> dalvezaFonts;
    private List<FontInterface> fontsInError;
    private List<DocumentFont> documentFonts;

    public FontsForDocument() {
        dalvezaFonts = new ArrayList<FontInterface>();
        fontsInError = new ArrayList<FontInterface>();
        documentFonts = new ArrayList<DocumentFont>();
    }

    public List<FontInterface> getFonts() {
        return ListUtils.unmodifiableList(dalvezaFonts);
    }

    public void setFonts(List<FontInterface> fonts) {
        this.dalvezaFonts = fonts;
    }

    /**
     * True when the document names fonts but none were matched into dalvezaFonts.
     */
    public boolean hasUnsluggedFonts() {
    	return !documentFonts.isEmpty() && dalvezaFonts.isEmpty();
    }

    /**
     * ListUtils.unmodifiableList wraps rather than copies, so fonts added later through
     * addFontInError still appear in a view taken earlier.
     */
    public List<FontInterface> getFontsInError() {
        return ListUtils.unmodifiableList(fontsInError);
    }

    /**
     * Adds to whichever list is current, including one installed by setFontsInError.
     */
    public void addFontInError(FontInterface font) {
        fontsInError.add(font);
    }

    public boolean hasFontsInError() {
        return !fontsInError.isEmpty();
    }

    public void setFontsInError(List<FontInterface> fontsInError) {
        this.fontsInError = fontsInError;
    }

    public List<DocumentFont> getDocumentFonts() {
        return ListUtils.unmodifiableList(documentFonts);
    }

    public void setDocumentFonts(List<DocumentFont> documentFonts) {
        this.documentFonts = documentFonts;
    }
}
