/*
 * Finds the fonts a document uses by running an external FontInfoExtractor executable from the
 * JBoss home directory, judging success from its standard output and unmarshalling the XML it
 * writes. Both public methods delegate to the private parseDocument and differ only in where the
 * document path comes from. That method builds the command line, runs the process, then fills a
 * ParsingResult with FontSense ids and the non-default Adobe fonts. On Windows the document path
 * goes in through a temp file and the XML comes back through another; elsewhere both are plain
 * arguments. Output files are removed whether parsing succeeded or not.
 */
package com.dalveza.service.documentParsing;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.Document;
import com.dalveza.domain.TO.FontInfoExtractorResult;
import com.dalveza.domain.WorkflowType;
import com.dalveza.domain.documentParsing.DocumentFont;
import com.dalveza.domain.documentParsing.DocumentParsingResultsObject;
import com.dalveza.domain.documentParsing.ParsingResult;
import com.dalveza.service.PropertiesUtility;
import com.dalveza.service.WidgetFileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class InddDocumentParsingService implements DocumentParsingServiceInterface {

    private static final Logger LOGGER = Logger.getLogger(InddDocumentParsingService.class);

    /**
     * Both names are joined to the JBoss home path in getParsingServiceCommand, and the process is
     * also started with that directory as its working directory.
     */
    public static final String PARSING_SERVICE_COMMAND_MAC = "./FontInfoExtractor";
    public static final String PARSING_SERVICE_COMMAND_WIN = "FontInfoExtractor.exe";

    /**
     * Output lines containing any of these three markers still count toward success, but are left
     * out of the debug log.
     */
    private static final String EXCLUDE_FROM_LOGGING_KERNING_CHECKSUM = "KerningChecksum";
    private static final String EXCLUDE_FROM_LOGGING_OUTLINE_FILE_SIZE = "OutlineFileSize";
    private static final String EXCLUDE_FROM_LOGGING_FONT_SENSE_1_2_CHECKSUM = "FontSense_1.2_Checksum";

    @Inject
    private FontInfoXmlMarshallerInterface xmlMarshaller;
    @Inject
    private PropertiesUtility propertiesUtility;
    @Inject
    private WidgetFileUtilities widgetFileUtilities;
    @Inject
    private AdobeFontUtility adobeFontUtility;

    @Override
    public ParsingResult parseDocument(Document document, Directory directory, Containers containers) throws IOException {

        return parseDocument(document, directory, containers, WorkflowType.INPUT_OUTPUT);
    }

    @Override
    public ParsingResult parseDocumentInPlace(Document document, Directory directory, Containers containers) throws IOException {

        return parseDocument(document, directory, containers, WorkflowType.IN_PLACE);
    }

    private ParsingResult parseDocument(Document document, Directory directory, Containers containers, WorkflowType workflowType) throws IOException {

        ParsingResult parsingResult = new ParsingResult();
        Map<Long, String> fontSenseIds = new HashMap<Long, String>();
        File tempInputFile = new File("");
        File tempOutputFile = new File("");
        ProcessBuilder processBuilder = null;

        // Creates <staging>/parsingResults/<name>-fontList now; for report.indd the output file
        // becomes .../report.indd-fontList/report-fonts.xml, unless the Windows branch swaps it
        // for a temp file.
        String outputLocation = buildOutputDirectory(document.getName());
        String outputLocationWithName = outputLocation + File.separator + buildOutputName(document.getName());

        String parsingServiceCommand = getParsingServiceCommand();
        // Fails with IOException before any process starts if the extractor file is missing.
        widgetFileUtilities.checkIfExecutableExists(parsingServiceCommand);

        String fullPathOfDocumentToBeParsed;
        // IN_PLACE parses the file in its own directory; the other workflow asks Containers for
        // the location of the staged copy.
        if (workflowType == WorkflowType.IN_PLACE) {
            fullPathOfDocumentToBeParsed = directory.getDirectoryPath() + File.separator + document.getName();
        } else {
            fullPathOfDocumentToBeParsed = containers.getStagingParentFileLocation(directory, document);
        }

        if (propertiesUtility.osIsWindows()) {

            // Write document path to file on disk. The parsing utility will read the file upon execution.
            tempInputFile = File.createTempFile("fontInfoExtractorInput", ".tmp");
            FileUtils.writeStringToFile(tempInputFile, fullPathOfDocumentToBeParsed);

            // The temp file is created only to obtain a unique name and is deleted at once, so the
            // extractor writes the XML at that path; the output directory made above is still
            // removed afterwards.
            tempOutputFile = File.createTempFile("fontInfoExtractorOutput", ".tmp");
            outputLocationWithName = tempOutputFile.getAbsolutePath();

            if (tempOutputFile.exists()) {
                tempOutputFile.delete();
            }

            // Execute the parsing service using the temp file containing the InDesign document path
            processBuilder = new ProcessBuilder(parsingServiceCommand,
                    "@",
                    tempInputFile.getAbsolutePath(),
                    outputLocationWithName);
        } else {
            // Outside Windows, the document path and the output path are passed directly as the
            // extractor's two arguments.
            processBuilder = new ProcessBuilder(parsingServiceCommand,
                    fullPathOfDocumentToBeParsed,
                    outputLocationWithName);
        }

        processBuilder.directory(new File(propertiesUtility.getJbossHome()));

        FontInfoExtractorResult extractorResult = executeParsingService(processBuilder);

        extractorResult.setDocumentName(document.getName());
        // One result is collected per call, so results, and the failure loop below, hold at most
        // this one entry.
        List<FontInfoExtractorResult> results = new ArrayList<>();
        results.add(extractorResult);

        Boolean overallSuccess = extractorResult.getParsingSuccessful();

        // Success is what executeParsingService saw on standard output; the process exit status is
        // not read.
        if (overallSuccess) {
            File fontsXml = new File(outputLocationWithName);

            try {
                DocumentParsingResultsObject parsingResultsObject = xmlMarshaller.marshallParserOutput(fontsXml);
                // getFonts gives the FontSense ids keyed by Long, and the Adobe font bag is
                // reduced to its non-default fonts by AdobeFontUtility.
                fontSenseIds = parsingResultsObject.getFonts();
                parsingResult.setDalvezaFontSenseIds(fontSenseIds);
                List<DocumentFont> documentFonts = adobeFontUtility.getNonDefaultDocumentFonts(parsingResultsObject.getAdobeFonts());
                parsingResult.setDocumentFonts(documentFonts);
            } catch (JAXBException e) {
                LOGGER.error("Unable to marshal results into object:  " + e);
                // JAXBException is rethrown as IOException so that callers handle a single checked
                // exception; the finally block still cleans up before it propagates.
                throw new IOException("Unable to marshal results xml into data for use to read fontSenseIds.  " + e);
            } finally {
                //cleanup temp files and directories
                if (propertiesUtility.osIsWindows()) {
                    Files.deleteIfExists(tempInputFile.toPath());
                    Path p = Paths.get(outputLocationWithName);
                    Files.deleteIfExists(p);
                }
                // forceDelete removes the output directory with its contents and throws
                // IOException if the directory is missing or cannot be deleted.
                FileUtils.forceDelete(new File(outputLocation));
            }
        } else {

            List<FontInfoExtractorResult> failedParse = new ArrayList<>();

            if (!extractorResult.getParsingSuccessful()) {
                for (FontInfoExtractorResult result : results) {
                    if (!result.getParsingSuccessful()) {
                        failedParse.add(result);
                    }
                }
            }
            for (FontInfoExtractorResult result : failedParse) {
                LOGGER.error("PARSING FAILED for document:  " + result.getDocumentName() + "  " + result.getErrorMessage());
            }

            // The temp files and the output directory are also removed when parsing fails.
            if (propertiesUtility.osIsWindows()) {
                Files.deleteIfExists(tempInputFile.toPath());
                Files.deleteIfExists(Paths.get(outputLocationWithName));
            }
            // deleteDirectory, unlike forceDelete above, returns quietly when the directory does
            // not exist.
            FileUtils.deleteDirectory(new File(outputLocation));
        }
        // After a failed parse no ids or fonts are set, so the caller gets a ParsingResult with
        // only its defaults.
        return parsingResult;
    }

    private String getParsingServiceCommand() {

        if (propertiesUtility.osIsWindows()) {
            return propertiesUtility.getJbossHome() + File.separator + PARSING_SERVICE_COMMAND_WIN;
        } else {
            return propertiesUtility.getJbossHome() + File.separator + PARSING_SERVICE_COMMAND_MAC;
        }
    }

    /**
     * Reads the process's standard output line by line until the stream closes; standard error is
     * not read. A line starting with "XMP dumped to " sets success, and any other line stores
     * itself as the error message while keeping the success value already reached. For example,
     * lines Loading, XMP dumped to out.xml, Done leave success true and the error message Done;
     * lines Loading, Bad file leave false and Bad file. With no output at all,
     * setParsingSuccessful is never called.
     */
    private FontInfoExtractorResult executeParsingService(ProcessBuilder processBuilder) throws IOException {

        Boolean success = Boolean.FALSE;
        FontInfoExtractorResult result = new FontInfoExtractorResult();
        Process process = processBuilder.start();
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        String feedback;

        // The reader is closed and the process ended however reading stops.
        try (BufferedReader br = new BufferedReader(isr)) {
            while ((feedback = br.readLine()) != null) {
                if (!(feedback.contains(EXCLUDE_FROM_LOGGING_KERNING_CHECKSUM) || feedback.contains(EXCLUDE_FROM_LOGGING_OUTLINE_FILE_SIZE) || feedback.contains(EXCLUDE_FROM_LOGGING_FONT_SENSE_1_2_CHECKSUM))) {
                    LOGGER.debug("feedback from parsing service:  " + feedback);
                }

                if (feedback.startsWith("XMP dumped to ")) {
                    success = Boolean.TRUE;
                    result.setParsingSuccessful(success);
                } else {
                    result.setParsingSuccessful(success);
                    result.setErrorMessage(feedback);
                }
            }
        } finally {
            // The process is destroyed once reading stops; its exit code is neither waited for nor
            // checked.
            process.destroy();
        }
        return result;
    }

    private String buildOutputDirectory(String documentName) throws IOException {

        // forceMkdir makes all missing parents and accepts a directory that already exists.
        String parsingDir = propertiesUtility.getDefaultStagingDir() + File.separator + "parsingResults";
        String outputDir = parsingDir + File.separator + documentName + "-" + "fontList";

        FileUtils.forceMkdir(new File(outputDir));
        return outputDir;
    }

    protected String buildOutputName(String documentName) {
        // removeExtension drops only the last extension, e.g. report.v2.indd gives
        // report.v2-fonts.xml.
        return FilenameUtils.removeExtension(documentName) + "-fonts.xml";
    }
}
