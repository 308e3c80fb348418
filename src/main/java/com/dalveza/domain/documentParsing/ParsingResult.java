/*
 * Holds the outcome of parsing: a map from font id to name and a list of DocumentFont entries,
 * both starting empty and replaceable through setters.
 */
package com.dalveza.domain.documentParsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParsingResult {

    /**
     * Same id-to-name shape as the map that DocumentParsingResultsObject.getFonts builds.
     */
    private Map<Long, String> dalvezaFontSenseIds = new HashMap<>();

    private List<DocumentFont> documentFonts = new ArrayList<>();

    public ParsingResult() {
    }

    public Map<Long, String> getDalvezaFontSenseIds() {
        return dalvezaFontSenseIds;
    }

    public void setDalvezaFontSenseIds(Map<Long, String> dalvezaFontSenseIds) {
        this.dalvezaFontSenseIds = dalvezaFontSenseIds;}

    public List<DocumentFont> getDocumentFonts() {
        return documentFonts;
    }

    public void setDocumentFonts(List<DocumentFont> documentFonts) {
        this.documentFonts = documentFonts;
    }

}
