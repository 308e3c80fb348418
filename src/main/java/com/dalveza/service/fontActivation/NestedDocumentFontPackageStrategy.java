/*
 * Packages fonts for an instance request whose documents span several directories. It walks the
 * containers' ordered directories, moving the top-level input tree into staging when it reaches
 * the top-level directory. For each directory it creates the staging document fonts folder, then
 * parses each document, copies its fonts there and decodes them. The first document with fonts in
 * error or without font sense data sends the whole outer staging tree to the error location and
 * returns. If every document passes, outer staging is moved to the output location; any Throwable
 * also moves staging to the error location and is rethrown.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.DirectoryType;
import com.dalveza.domain.Document;
import com.dalveza.domain.FontInterface;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.service.WidgetFileUtilities;
import com.dalveza.service.fontDecoding.FontDecodingServiceInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

@Component("nestedDocumentFontPackageStrategy")
public class NestedDocumentFontPackageStrategy implements DocumentPackageStrategyInterface {

    @Inject
    private FontDecodingServiceInterface fontDecodingService;

    @Inject
    private FontActivationUtilitiesInterface fontActivationUtilities;

    @Inject
    private WidgetFileUtilities widgetFileUtilities;

    @Override
    public DocumentActivationResponse execute(InstanceActivationRequest document, DocumentActivationResponse response,
                                              Containers fontActivationDirectories) throws IOException {
        Map<Document, FontsForDocument> docByFonts = new HashMap<>();

        File stageDir = null;

        try {

            // detect fonts in each doc and its sub docs and move fonts to staging
            for (File inputDir : fontActivationDirectories.getOrderedDirs()) {
                // This is set before any work on the directory; the catch block moves staging to the
                // error location only once it is set.
                stageDir = fontActivationDirectories.getStagingDirForInputDir(inputDir);
                Directory inputDirectory = fontActivationDirectories.getDirectoryForPath(inputDir.getAbsolutePath(), DirectoryType.INPUT);

                // The whole top-level input tree moves into staging, so from here on the documents
                // live only under staging, and a later failure leaves them in the error location
                // rather than back in input.
                if (inputDirectory.isTopLevel()) {
                    File topLevelInput = fontActivationDirectories.getTopLevelDir(DirectoryType.INPUT);
                    File topLevelStaging = fontActivationDirectories.getTopLevelDir(DirectoryType.STAGING);
                    FileUtils.moveDirectory(topLevelInput, topLevelStaging);
                }


                // Created before parsing so the folder exists even for a directory whose documents
                // need no fonts.
                FileUtils.forceMkdir(fontActivationDirectories.getDocumentFontsDirForDirectory(inputDir, DirectoryType.STAGING));

                // get fonts for each input dir
                for (Document doc : inputDirectory.getDocuments()) {
                    // Despite the method name, font files are copied from the cache into this
                    // directory's staging fonts folder.
                    FontsForDocument fontsForDocument = fontActivationUtilities.parseDocumentAndMoveFontsToStaging(doc, inputDirectory,
                            fontActivationDirectories);

                    // Decoding runs only when all fonts resolved; the check is then repeated, so
                    // the branch acts on the state after decoding.
                    if (!fontsForDocument.hasFontsInError()) {
                        fontDecodingService.decodeAndRenameFontFiles(fontsForDocument, fontActivationDirectories, document.getName(), inputDir);
                    }

                    if (fontsForDocument.hasFontsInError()) {

                        // Every resolved font's id goes on the request, then one error per failing
                        // font is added in the form "PostScriptName:  message".
                        for (FontInterface font : fontsForDocument.getFonts()) {
                            document.addFontSenseId(font.getFontSenseId());
                        }

                        for (FontInterface errorFontI : fontsForDocument.getFontsInError()) {
                            response.addError(errorFontI.getFontSenseId(), errorFontI.getPostScriptName() + ":  " + errorFontI.getMessage());
                        }
                        // Errors are logged against the outer staging directory before it moves
                        // under the base error location, which is created if absent; attributes
                        // are then reset across the error tree.
                        DocumentActivationResponse.setAndLogErrors(document, response, fontActivationDirectories.getOuterStagingDir(), fontActivationDirectories);
                        File errorDirectory = new File(fontActivationDirectories.getBaseErrorLocation());
                        FileUtils.moveDirectoryToDirectory(fontActivationDirectories.getOuterStagingDir(), errorDirectory, true);
                        widgetFileUtilities.assignAttributesToDirectoryHierarchy(errorDirectory.toPath());
                        return response;
                    } else if (fontsForDocument.hasUnsluggedFonts()) {
                        response.setMessage(FontsActivationService.UNSLUGGED_FONTS_MSG + doc.getName() + ".");
                        DocumentActivationResponse.setAndLogErrors(document, response, fontActivationDirectories.getOuterStagingDir(), fontActivationDirectories);
                        File errorDirectory = new File(fontActivationDirectories.getBaseErrorLocation());
                        FileUtils.moveDirectoryToDirectory(fontActivationDirectories.getOuterStagingDir(), errorDirectory, true);
                        widgetFileUtilities.assignAttributesToDirectoryHierarchy(errorDirectory.toPath());
                        return response;
                    } else {
                        docByFonts.put(doc, fontsForDocument);
                    }
                }
            }

        } catch (Throwable e)	{
            // The entire staging tree moves into the error location, as above, so the caller
            // deletes none of the moved input.
            if (stageDir != null) {
                DocumentActivationResponse.setAndLogErrors(document, response, fontActivationDirectories.getOuterStagingDir(), fontActivationDirectories);
                FileUtils.moveDirectoryToDirectory(fontActivationDirectories.getOuterStagingDir(), new File(fontActivationDirectories.getBaseErrorLocation()), true);
            }
            throw e;
        }

        // On success, outer staging moves to the output location, so FontsActivationService finds
        // no staging left to delete; attributes are then applied across the output tree.
        File outerStageDir = fontActivationDirectories.getOuterStagingDir();
        File outerOutputDir = fontActivationDirectories.getOuterOutputDir();
        FileUtils.moveDirectory(outerStageDir, outerOutputDir);
        widgetFileUtilities.assignAttributesToDirectoryHierarchy(outerOutputDir.toPath());

        // Set only after the move succeeds; a failed move throws to the caller from outside the
        // catch above.
        response.setSuccess(Boolean.TRUE);

        return response;
    }

}
