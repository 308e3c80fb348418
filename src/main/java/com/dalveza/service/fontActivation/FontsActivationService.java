/*
 * Entry point for font activation requests. It builds a response, sets up container directories
 * for the request and hands off to one of three package strategies. The strategy is chosen by
 * request type and, for instance requests, by whether a document path is given. Any Throwable from
 * setup or from a strategy becomes a failed response that points at the error location. On every
 * path the outer staging directory is deleted afterwards if it still exists, and a response the
 * strategy marked successful gets the output directory as its path and a processed timestamp.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.Containers;
import com.dalveza.domain.InPlaceDocContainers;
import com.dalveza.domain.NestedDocContainers;
import com.dalveza.domain.SingleDocContainers;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.DocumentTO;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.service.PropertiesUtility;
import com.dalveza.service.validation.ActivationValidatorInterface;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.jboss.logging.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("docFontsActivation")
public class FontsActivationService implements ActivationService {
    private static final Logger LOGGER = Logger.getLogger(FontsActivationService.class);
    /**
     * A separate named logger that records only the output directory of each successful
     * activation.
     */
    private static final Logger SUCCESS_LOG = Logger.getLogger("fontActivationSuccess");
    /**
     * Shared with the strategies, which append the document name and a full stop when a document's
     * fonts lack font sense data.
     */
    public static final String UNSLUGGED_FONTS_MSG = "The document does not contain Dalveza Font Sense information required for processing.  " +
            "Re-save the document using the latest InDesign font activation plugins and process again. Document name: ";

    @Inject
    private LocationDaoInterface locationDao;

    @Inject
    @Qualifier("singleDocumentFontPackageStrategy")
    private DocumentPackageStrategyInterface singleDocumentFontPackageStrategy;

    @Inject
    @Qualifier("nestedDocumentFontPackageStrategy")
    private DocumentPackageStrategyInterface nestedDocumentFontPackageStrategy;

    @Inject
    @Qualifier("inPlaceDocumentFontPackageStrategy")
    private InPlaceDocumentPackageStrategyInterface inPlaceDocumentFontPackageStrategy;

    @Inject
    private PropertiesUtility propUtils;

    @Inject
    private ActivationValidatorInterface activationValidator;

    @Override
    public DocumentActivationResponse activateFontsForDocument(InstanceActivationRequest document) {

        // The response is created first so that even a rejected request returns the document
        // details.
        DocumentActivationResponse response = new DocumentActivationResponse();
        response.setDocument(new DocumentTO(document));

        // A request that names no document, or folders that are not registered or gone, is
        // answered with the problems before any file is touched.
        String problems = activationValidator.validateDocument(document) + activationValidator.areLocationsValid(document);
        // The two validator strings are concatenated, so text from either one rejects the request;
        // two empty strings let it through.
        if (!problems.isEmpty()) {
            response.setMessage(problems);
            LOGGER.info(problems);
            return response;
        }

        // Declared outside the try so the catch and finally blocks can reach it; it stays null
        // when a containers constructor throws.
        Containers fontActivationDirectories = null;

        try {
            // An instance request with no document path is treated as a single document; any
            // non-empty path goes to the nested strategy.
            if (isSingleFile(document)) {
                // setup folders
                fontActivationDirectories = new SingleDocContainers(document, locationDao, propUtils);
                response = singleDocumentFontPackageStrategy.execute(document, response, fontActivationDirectories);
            } else {
                // setup folders
                fontActivationDirectories = new NestedDocContainers(document, locationDao, propUtils);
                response = nestedDocumentFontPackageStrategy.execute(document, response, fontActivationDirectories);
            }

        } catch (Throwable e) {
            // Catching Throwable turns errors as well as exceptions into a failed response; the
            // message appends e's toString, which includes its class name.
            response.setSuccess(Boolean.FALSE);
            String errMsg = "Unable to activate fonts. " + e;
            response.setMessage(errMsg);
            response.setAllFontsActivated(Boolean.FALSE);
            // The error location is known only once containers exist, so a failure while building
            // them leaves the document path unset.
            if (fontActivationDirectories != null) {
                response.setDocumentPath(fontActivationDirectories.getBaseErrorLocation());
            }

            LOGGER.info(errMsg);
            // The finally block still runs before this return.
            return response;
        } finally {
            // Staging is removed on every path. The nested strategy moves it away on success and
            // on handled errors, so this deletes only what remains. A failed delete is logged and
            // does not change the response.
            if (fontActivationDirectories != null) {
                File outerStagingDir = fontActivationDirectories.getOuterStagingDir();
                if (outerStagingDir != null && outerStagingDir.exists()) {
                    try	{
                        FileUtils.forceDelete(outerStagingDir);
                    } catch (IOException e)	{
                        LOGGER.error("Unable to remove staging directory:  " + e);
                    }
                }
            }
        }

        // Reaching here means nothing was thrown, so the containers are non-null; only a
        // successful response gets the output path and the time in epoch milliseconds.
        if (response.getSuccess()) {
            SUCCESS_LOG.info(fontActivationDirectories.getOuterOutputDir());
            response.setDocumentPath(fontActivationDirectories.getOuterOutputDir().getAbsolutePath());
            response.setDocumentProcessedTime(System.currentTimeMillis());
        }

        return response;
    }

    @Override
    public DocumentActivationResponse activateFontsInPlaceForDocument(InPlaceActivationRequest activationRequest) {
        // Unlike instance requests, in-place requests go straight to setup, with no validation
        // step and no location lookup.
        DocumentActivationResponse response = new DocumentActivationResponse();
        response.setDocument(new DocumentTO(activationRequest));

        Containers fontActivationDirectories = null;

        try {

            // setup folders
            fontActivationDirectories = new InPlaceDocContainers(activationRequest, propUtils);
            // The in-place strategy is always used; there is no single or nested split here.
            response = inPlaceDocumentFontPackageStrategy.execute(activationRequest, response, fontActivationDirectories);

        } catch (Throwable e) {
            // Failure handling and staging cleanup below match activateFontsForDocument.
            response.setSuccess(Boolean.FALSE);
            String errMsg = "Unable to activate fonts. " + e;
            response.setMessage(errMsg);
            response.setAllFontsActivated(Boolean.FALSE);
            if (fontActivationDirectories != null) {
                response.setDocumentPath(fontActivationDirectories.getBaseErrorLocation());
            }

            LOGGER.info(errMsg);
            return response;
        } finally {
            if (fontActivationDirectories != null) {
                File outerStagingDir = fontActivationDirectories.getOuterStagingDir();
                if (outerStagingDir != null && outerStagingDir.exists()) {
                    try	{
                        FileUtils.forceDelete(outerStagingDir);
                    } catch (IOException e)	{
                        LOGGER.error("Unable to remove staging directory:  " + e);
                    }
                }
            }
        }

        if (response.getSuccess()) {
            SUCCESS_LOG.info(fontActivationDirectories.getOuterOutputDir());
            response.setDocumentPath(fontActivationDirectories.getOuterOutputDir().getAbsolutePath());
            response.setDocumentProcessedTime(System.currentTimeMillis());
        }

        return response;
    }

    /**
     * Example: a path of null or "" selects the single-document strategy; any other value, even
     * whitespace, selects the nested one.
     */
    private boolean isSingleFile(InstanceActivationRequest document) {
        return document.getDocumentPath() == null || document.getDocumentPath().isEmpty();
    }

}
