/*
 * Reduces a parsed Adobe font bag to the resources whose family differs from the first resource's
 * family, returning them as DocumentFont values. A null bag, a null resource collection or an
 * empty one yields a new empty list.
 */
package com.dalveza.service.documentParsing;

import com.dalveza.domain.documentParsing.DocumentFont;
import com.dalveza.domain.documentParsing.ParsedAdobeFontBag;
import com.dalveza.domain.documentParsing.ParsedAdobeFontResource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AdobeFontUtility {

    public List<DocumentFont> getNonDefaultDocumentFonts(ParsedAdobeFontBag adobeFont) {

        if (adobeFont == null || adobeFont.getAdobeFontResources() == null || adobeFont.getAdobeFontResources().isEmpty()) {
            return new ArrayList<>();
        }

        List<DocumentFont> documentFonts = new ArrayList<>();

        // The first font found is taken as the default font.
        String defaultFontFamily = adobeFont.getAdobeFontResources().iterator().next().getFontFamily();

        for (ParsedAdobeFontResource parsedAdobeFontResource : adobeFont.getAdobeFontResources()) {
            // Family names are compared exactly and case-sensitively; e.g. families Arial, Times,
            // Arial, Helvetica give Times and Helvetica.
            if (!parsedAdobeFontResource.getFontFamily().equals(defaultFontFamily)) {
                documentFonts.add(parsedAdobeFontResource);
            }
        }
        return documentFonts;
    }

}
