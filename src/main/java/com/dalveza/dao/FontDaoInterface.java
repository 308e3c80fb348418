/*
 * Contract for turning a map of font identifiers to PostScript names into a FontsForDocument, with
 * a second variant that carries an in-place activation request through to the font download.
 */
package com.dalveza.dao;

import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.documentParsing.DocumentFont;

import java.util.List;
import java.util.Map;

public interface FontDaoInterface {

    /**
     *  Retrieves the Fonts for the document based on the given FontSenseIds.
     */

    FontsForDocument getFontsById(Map<Long, String> fontSenseIds, List<DocumentFont> documentFonts);

    FontsForDocument getFontsByIdForInPlaceRequest(InPlaceActivationRequest request, Map<Long, String> fontSenseIds, List<DocumentFont> documentFonts);

}
