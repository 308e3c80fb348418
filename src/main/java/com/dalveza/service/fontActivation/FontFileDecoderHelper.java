/*
 * Decodes a font file by running the applesingle executable found in the JBoss home directory from
 * PropertiesUtility, passing the input file and the output path as arguments. The process's
 * standard output is read line by line. A line starting with ERROR aborts with
 * FontFileCouldNotBeDecodedException; otherwise the method returns a File for the output path.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.FontInterface;
import com.dalveza.exception.FontFileCouldNotBeDecodedException;
import com.dalveza.service.PropertiesUtility;
import com.dalveza.service.WidgetFileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class FontFileDecoderHelper implements FontFileDecoderHelperInterface {

    private static final String DECODING_FONT_EXCEPTION_MSG = "Error occurred decoding the font: ";

    @Inject
    private PropertiesUtility propertiesUtility;

    @Inject
    private WidgetFileUtilities widgetFileUtilities;

    public static final String APPLE_SINGLE_SERVICE_COMMAND_MAC = "./applesingle";

    private static final Logger LOGGER = Logger.getLogger(FontFileDecoderHelper.class);

    private String getServiceDirectory() {
        return propertiesUtility.getJbossHome();
    }

    @Override
    public File appleSingleDecode(final FontInterface font, final File fileToDecode, final String outputFilePath)
            throws IOException, FontFileCouldNotBeDecodedException {
        String feedback;
        File file = null;
        // The executable is checked at its absolute location, while the process starts with the
        // relative ./applesingle; both point to the same file because the working directory below
        // is set to the same service directory.
        widgetFileUtilities.checkIfExecutableExists(getServiceDirectory() + File.separator + APPLE_SINGLE_SERVICE_COMMAND_MAC);

        ProcessBuilder processBuilder =
                new ProcessBuilder(APPLE_SINGLE_SERVICE_COMMAND_MAC, fileToDecode.getAbsolutePath(), outputFilePath);
        processBuilder.directory(new File(getServiceDirectory()));

        // Only standard output is read here.
        Process process = processBuilder.start();
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        // The reader is closed and the process ended however reading stops.
        try (BufferedReader br = new BufferedReader(isr)) {
            while ((feedback = br.readLine()) != null) {
                LOGGER.debug("feedback from applesingle:  " + feedback);
                // The first line beginning with ERROR ends decoding; the exception message carries
                // the font's PostScript name and font sense id so the caller can tell which font
                // failed.
                if (feedback.startsWith("ERROR")) {
                    LOGGER.error("Unable to decode file:  " + feedback);
                    throw new FontFileCouldNotBeDecodedException(DECODING_FONT_EXCEPTION_MSG + font.getPostScriptName()
                        + "; fontSenseId: " + font.getFontSenseId());
                } else {
                    file = new File(outputFilePath);
                }
            }
        } finally {
            // Runs whether reading ends normally or through the exception above, so the process is
            // ended on both paths.
            process.destroy();
        }
        // With no output at all the loop never sets file, so the result falls back to the output
        // path; success is judged from output lines alone, not from the exit code.
        if (file == null) {
            file = new File(outputFilePath);
        }
        return file;
    }

}
