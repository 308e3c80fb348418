/*
 * Prepares fonts for a document processed where it sits. For each directory in the containers'
 * order it clears the input's document fonts folder, parses each document there, decodes and
 * renames the copied fonts, and makes sure the folder exists, with relaxed attributes on
 * non-Windows systems. The first document with fonts in error or without font sense data stops the
 * run with an error response; otherwise the response is marked successful. Unexpected failures are
 * logged against the directory being processed and rethrown, so FontsActivationService can turn
 * them into a failed response.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.DirectoryType;
import com.dalveza.domain.Document;
import com.dalveza.domain.FontInterface;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.service.PropertiesUtility;
import com.dalveza.service.WidgetFileUtilities;
import com.dalveza.service.fontDecoding.FontDecodingServiceInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

@Component("inPlaceDocumentFontPackageStrategy")
public class InPlaceDocumentFontPackageStrategy implements InPlaceDocumentPackageStrategyInterface {

    @Inject
    private FontDecodingServiceInterface fontDecodingService;

    @Inject
    private FontActivationUtilitiesInterface fontActivationUtilities;

    @Inject
    private WidgetFileUtilities widgetFileUtilities;

    @Inject
    private PropertiesUtility propUtils;

    @Override
    public DocumentActivationResponse execute(InPlaceActivationRequest activationRequest, DocumentActivationResponse response,
                                              Containers fontActivationDirectories) throws IOException {

        Map<Document, FontsForDocument> docByFonts = new HashMap<>();

        // Holds the directory being worked on, for error logging; it stays null until the loop
        // starts, so the catch logs nothing if getting the ordered directories fails.
        File stageDir = null;

        try {

            // detect fonts in each doc and its sub docs and copy them into the doc fonts directories
            for (File inputDir : fontActivationDirectories.getOrderedDirs()) {
                Directory inputDirectory = fontActivationDirectories.getDirectoryForPath(inputDir.getAbsolutePath(), DirectoryType.INPUT);
                // The directory passed for error logging is the input directory itself, because
                // in-place processing has no separate staging copy.
                stageDir = inputDir;

                // remove any existing input doc fonts dir
                File docFontsDir =
                        fontActivationDirectories.getDocumentFontsDirForDirectory(inputDir, DirectoryType.INPUT);
                // Fonts from an earlier run are removed before parsing copies fresh ones in;
                // deleteDirectory does nothing when the folder is absent.
                FileUtils.deleteDirectory(docFontsDir);

                // get fonts for each input dir
                for (Document doc : inputDirectory.getDocuments()) {
                    // Documents other than the requested one that sit directly in the request's
                    // input path are skipped.
                    if (!isExtraTopLevelDoc(doc.getName(), activationRequest, inputDir.toString())) {
                        FontsForDocument fontsForDocument = fontActivationUtilities.parseDocumentInPlaceAndGetItsFonts(
                                activationRequest, doc, inputDirectory, fontActivationDirectories);

                        // Decoding runs only when every font resolved.
                        if (!fontsForDocument.hasFontsInError()) {
                            fontDecodingService.decodeAndRenameFontFilesInPlace(fontsForDocument,
                                    fontActivationDirectories, activationRequest.getName(), inputDir);
                        }

                        // The error check is repeated after decoding, so the branch acts on the
                        // state at this point.
                        if (fontsForDocument.hasFontsInError()) {

                            // Every resolved font's id is recorded on the request, not only the
                            // failing ones; the per-font errors follow in the form
                            // "PostScriptName:  message".
                            for (FontInterface font : fontsForDocument.getFonts()) {
                                activationRequest.addFontSenseId(font.getFontSenseId());
                            }

                            for (FontInterface errorFontI : fontsForDocument.getFontsInError()) {
                                response.addError(errorFontI.getFontSenseId(), errorFontI.getPostScriptName() + ":  " + errorFontI.getMessage());
                            }

                            DocumentActivationResponse.setAndLogErrors(activationRequest, response, stageDir, fontActivationDirectories);

                            // for a sub document also remove the parent's document fonts folder
                            if (!doc.getParentDocument()) {
                                File parentFontsDir = fontActivationDirectories.getDocumentFontsDirForDirectory(inputDir.getParentFile(),
                                        DirectoryType.INPUT);
                                if (null != parentFontsDir) {
                                    FileUtils.deleteDirectory(parentFontsDir);
                                    return response;
                                }
                            }

                            return response;
                        } else if (fontsForDocument.hasUnsluggedFonts()) {
                            response.setMessage(FontsActivationService.UNSLUGGED_FONTS_MSG + doc.getName() + ".");
                            DocumentActivationResponse.setAndLogErrors(activationRequest, response, stageDir, fontActivationDirectories);
                            return response;
                        } else {
                            // Ensures this directory's fonts folder exists even when no font files
                            // were copied, then relaxes permissions recursively on non-Windows
                            // systems.
                            FileUtils.forceMkdir(docFontsDir);
                            docByFonts.put(doc, fontsForDocument);
                            if (!propUtils.osIsWindows()) {
                                widgetFileUtilities.setRelaxedFileAttributesRecursively(docFontsDir);
                            }
                        }
                    }
                }
            }

        } catch (Throwable e)	{
            // Errors are logged only if a directory had been reached; the rethrow lets the caller
            // set the failure response.
            if (stageDir != null) {
                DocumentActivationResponse.setAndLogErrors(activationRequest, response, stageDir, fontActivationDirectories);
            }
            throw e;
        }

        // Reached only when every document in every directory passed.
        response.setSuccess(Boolean.TRUE);

        return response;
    }

    /**
     * Returns true for a document whose name differs from the request name and whose directory
     * string exactly equals the request's input path. Example: with name a.indd and input path
     * /jobs/x, b.indd in /jobs/x is skipped, while b.indd in /jobs/x/sub and a.indd in /jobs/x are
     * processed. The paths are compared as plain strings, so a trailing separator makes them
     * differ.
     */
    boolean isExtraTopLevelDoc(String docName, InPlaceActivationRequest activationRequest, String inputDirString) {
        if (!docName.equals(activationRequest.getName()) && (activationRequest.getInputPath().equals(inputDirString))) {
            return true;
        }
        return false;
    }

}
