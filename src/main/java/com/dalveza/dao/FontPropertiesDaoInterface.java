/*
 * Persistence contract for Font records: lookup by identifier list, by single identifier or by
 * PostScript name, and saving.
 */
package com.dalveza.dao;

import com.dalveza.domain.Font;

import java.util.List;

public interface FontPropertiesDaoInterface {

    List<Font> findFontsByFontSenseIds(List<Long> fontSenseIds);

    Font findFontByFontSenseId(Long fontSenseId);

    Font findFontByPostScriptName(String postScriptName);

    void saveFontProperties(Font fontProperties);

}
