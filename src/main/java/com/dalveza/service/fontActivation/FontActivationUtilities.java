/*
 * Turns a parsed document into the font files it needs. The parsing service reports font sense ids
 * and document fonts, the font DAO resolves them into a FontsForDocument, and each resolved font's
 * cached file or files are copied into a document fonts folder. Both paths share this flow and the
 * getFontPaths naming rule. The staging path copies into the staging counterpart of the input
 * directory, and the in-place path copies into the input directory's own document fonts path. The
 * strategies call these once per document and act on the returned FontsForDocument, including its
 * error list.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.dao.FontDaoInterface;
import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.DirectoryType;
import com.dalveza.domain.Document;
import com.dalveza.domain.Font;
import com.dalveza.domain.FontInterface;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.documentParsing.ParsingResult;
import com.dalveza.service.documentParsing.DocumentParsingServiceInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

@Service
public class FontActivationUtilities implements FontActivationUtilitiesInterface {

    @Inject
    private DocumentParsingServiceInterface parsingService;

    @Inject
    private FontDaoInterface fontDao;

    @Override
    public FontsForDocument parseDocumentAndMoveFontsToStaging(Document document, Directory inputDirectory,
                                                               Containers directories) throws IOException {

        // Parsing comes first because the id map and the document font list passed to the DAO both
        // come from its result.
        ParsingResult parsingResult = parsingService.parseDocument(document, inputDirectory, directories);
        Map<Long, String> fontSenseIds = parsingResult.getDalvezaFontSenseIds();
        FontsForDocument fontsForDocument = fontDao.getFontsById(fontSenseIds, parsingResult.getDocumentFonts());
        // The target is the staging counterpart of this input directory, resolved through the
        // containers; NestedDocumentFontPackageStrategy creates it before parsing each directory's
        // documents.
        File stageDocFonts = directories.getDocumentFontsDirForDirectory(new File(inputDirectory.getDirectoryPath()), DirectoryType.STAGING);

        // If any font is in error, nothing is copied; the result is still returned so the caller
        // can report the errors.
        if (!fontsForDocument.hasFontsInError()) {
            for (FontInterface font : fontsForDocument.getFonts()) {
                // The cast needs every entry from getFonts to be a Font, or a ClassCastException
                // is thrown; files are copied, so the cache keeps its originals.
                for (String fontInCache : getFontPaths((Font)font)) {
                    FileUtils.copyFileToDirectory(new File(fontInCache), stageDocFonts);
                }
            }
        }

        return fontsForDocument;
    }

    @Override
    public FontsForDocument parseDocumentInPlaceAndGetItsFonts(InPlaceActivationRequest activationRequest, Document document,
                                                               Directory inputDirectory, Containers directories) throws IOException {

        ParsingResult parsingResult = parsingService.parseDocumentInPlace(document, inputDirectory, directories);
        Map<Long, String> fontSenseIds = parsingResult.getDalvezaFontSenseIds();
        FontsForDocument fontsForDocument = fontDao.getFontsByIdForInPlaceRequest(activationRequest, fontSenseIds,
                parsingResult.getDocumentFonts());

        // Unlike the staging path, fonts go straight into the input directory's own document fonts
        // folder, which the in-place strategy clears before parsing.
        File docFonts = new File(inputDirectory.getDocumentFontsPath());

        if (!fontsForDocument.hasFontsInError()) {
            for (FontInterface font : fontsForDocument.getFonts()) {
                for (String fontInCache : getFontPaths((Font)font)) {
                    FileUtils.copyFileToDirectory(new File(fontInCache), docFonts);
                }
            }
        }

        return fontsForDocument;
    }

    /**
     * get the filesnames of font files to sources directory/staging directory
     */
    public List<String> getFontPaths(Font font){
        List<String> fontsPaths = new ArrayList<>();
        // The primary file is named by the font sense id inside the font's cache folder; for
        // example, folder /cache/f and id 42 give /cache/f/42, plus /cache/f/42_2 when a second
        // file name is set.
        fontsPaths.add(font.getFolder() + File.separator + font.getFontSenseId());
        // Only whether a second file name is present matters; its value is not used in the path.
        if (font.getSecondFileName() != null) {
            fontsPaths.add(font.getFolder() + File.separator + font.getFontSenseId() + "_2");
        }
        return fontsPaths;
    }

}
