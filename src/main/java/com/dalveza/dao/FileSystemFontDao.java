/*
 * Resolves a document's font identifiers into loaded fonts, using the font cache first and falling
 * back to downloading. For each identifier missing from the cache, the acquisition service fetches
 * a zipped package, the file utilities unzip it into place, and the cache is queried again, so
 * every successfully downloaded font comes through the same cache path. Each identifier ends up in
 * exactly one of two lists, the loaded fonts or the fonts in error. Both lists are returned
 * together with the document's parsed fonts, which pass through untouched. The two public methods
 * differ only in which acquisition call they make.
 */
package com.dalveza.dao;

import com.dalveza.domain.DownloadedFont;
import com.dalveza.domain.FontInterface;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.FontAcquisitionResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.documentParsing.DocumentFont;
import com.dalveza.service.FontCache;
import com.dalveza.service.WidgetFileUtilities;
import com.dalveza.service.fontDownloads.FontAcquisitionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Repository;

/**
 *
 * This is the interface to the cache of fonts. It also includes methods to
 * manage the contents of the cache
 *
 */
@Repository
public class FileSystemFontDao implements FontDaoInterface {

    private static final Logger LOGGER = Logger.getLogger(FileSystemFontDao.class);

    @Inject
    private FontAcquisitionService fontAcquisitionService;

    @Inject
    private FontCache fontCache;

    @Inject
    private WidgetFileUtilities fileUtilities;

    /**
     * The keys of fontSenseIds are the identifiers to resolve, and each value is the PostScript
     * name recorded on a font that has to be downloaded. Example: with {12→"A", 34→"B"}, where 12
     * is cached and the download of 34 fails, the result holds fonts [cached 12] and fontsInError
     * [a DownloadedFont for 34 carrying the acquisition message]. An empty map gives two empty
     * lists.
     */
    @Override
    public FontsForDocument getFontsById(Map<Long, String> fontSenseIds, List<DocumentFont> documentFonts) {

        FontsForDocument fontsForDocument = new FontsForDocument();
        List<FontInterface> fonts = new ArrayList<>();
        List<FontInterface> fontsInError = new ArrayList<>();

        for (Long fontSenseId : fontSenseIds.keySet()) {
            FontInterface font = fontCache.getFontByFontSenseId(fontSenseId);

            // If Font is null (i.e. not found in Cache) we download, unzip, put in cache
            // then pull down out cache again.
            // Bit heavy handed, but means consistent code path.
            if (font == null) {
                FontAcquisitionResponse response = fontAcquisitionService.acquireFont(fontSenseId);
                // The placeholder records the id, name, message, success flag and zip path from
                // the response. It is what gets passed to unzipAndPlaceFont, and on any failure it
                // is the object reported in error.
                FontInterface downloadedFont = new DownloadedFont();
                downloadedFont.setFontSenseId(fontSenseId);
                downloadedFont.setPostScriptName(fontSenseIds.get(fontSenseId));
                downloadedFont.setMessage(response.getMessage());
                downloadedFont.setSuccess(response.getSuccess());
                downloadedFont.setZipLocation(response.getPathToZippedFontPackage());
                if (response.getSuccess()) {
                    try {
                        // On IOException the font is flagged with its own message, and continue
                        // skips the cache re-lookup.
                        fileUtilities.unzipAndPlaceFont(downloadedFont);
                    } catch (IOException e) {
                        setFontInError(fontsInError, downloadedFont, "Unable to put downloaded font into cache.");
                        continue;
                    }
                    // Successful downloads are re-read from the cache so the caller gets the
                    // cached object, not the placeholder. Its success flag is set here, whereas
                    // cache hits in the outer else branch are added without touching the flag.
                    FontInterface fontToLookup = fontCache.getFontByFontSenseId(fontSenseId);
                    if (fontToLookup != null) {
                        fontToLookup.setSuccess(true);
                        fonts.add(fontToLookup);
                    } else {
                        // The unzip completed but the cache still has no entry for this id, so the
                        // placeholder is reported instead.
                        setFontInError(fontsInError, downloadedFont, "Could not retrieve font from cache.");
                    }
                } else {
                    LOGGER.warn("Font could not be downloaded, fontSenseId: " + fontSenseId);
                    downloadedFont.setMessage(response.getMessage());
                    fontsInError.add(downloadedFont);
                }
            } else {
                fonts.add(font);
            }
        }

        fontsForDocument.setFonts(fonts);
        fontsForDocument.setFontsInError(fontsInError);
        fontsForDocument.setDocumentFonts(documentFonts);

        return fontsForDocument;

    }

    /**
     * Uses the same lookup, fallback and error handling as getFontsById. Only the download
     * differs: it goes through acquireFontForInPlaceRequest, which also receives the in-place
     * request.
     */
    @Override
    public FontsForDocument getFontsByIdForInPlaceRequest(InPlaceActivationRequest request, Map<Long, String> fontSenseIds, List<DocumentFont> documentFonts) {

        FontsForDocument fontsForDocument = new FontsForDocument();
        List<FontInterface> fonts = new ArrayList<>();
        List<FontInterface> fontsInError = new ArrayList<>();

        for (Long fontSenseId : fontSenseIds.keySet()) {
            FontInterface font = fontCache.getFontByFontSenseId(fontSenseId);

            // If Font is null (i.e. not found in Cache) we download, unzip, put in cache
            // then pull down out cache again.
            // Bit heavy handed, but means consistent code path.
            if (font == null) {
                FontAcquisitionResponse response = fontAcquisitionService.acquireFontForInPlaceRequest(fontSenseId, request);
                FontInterface downloadedFont = new DownloadedFont();
                downloadedFont.setFontSenseId(fontSenseId);
                downloadedFont.setPostScriptName(fontSenseIds.get(fontSenseId));
                downloadedFont.setMessage(response.getMessage());
                downloadedFont.setSuccess(response.getSuccess());
                downloadedFont.setZipLocation(response.getPathToZippedFontPackage());
                if (response.getSuccess()) {
                    try {
                        fileUtilities.unzipAndPlaceFont(downloadedFont);
                    } catch (IOException e) {
                        setFontInError(fontsInError, downloadedFont, "Unable to put downloaded font into cache.");
                        continue;
                    }
                    FontInterface fontToLookup = fontCache.getFontByFontSenseId(fontSenseId);
                    if (fontToLookup != null) {
                        fontToLookup.setSuccess(true);
                        fonts.add(fontToLookup);
                    } else {
                        setFontInError(fontsInError, downloadedFont, "Could not retrieve font from cache.");
                    }
                } else {
                    LOGGER.warn("Font could not be downloaded, fontSenseId: " + fontSenseId);
                    downloadedFont.setMessage(response.getMessage());
                    fontsInError.add(downloadedFont);
                }
            } else {
                fonts.add(font);
            }
        }

        fontsForDocument.setFonts(fonts);
        fontsForDocument.setFontsInError(fontsInError);
        fontsForDocument.setDocumentFonts(documentFonts);

        return fontsForDocument;

    }

    /**
     * Overwrites whatever success flag and message came from the acquisition response, so the list
     * entry shows the local failure rather than a successful download.
     */
    private void setFontInError(List<FontInterface> fontsInError, FontInterface downloadedFont, String errorMessage) {
        downloadedFont.setSuccess(false);
        downloadedFont.setMessage(errorMessage);
        fontsInError.add(downloadedFont);
    }

}
