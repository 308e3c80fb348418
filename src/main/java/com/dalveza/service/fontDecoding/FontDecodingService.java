/*
 * Turns the staged fonts of one document into named font files inside the document fonts folder of
 * either the staging or the input directory. Each font not in AppleSingle encoding is renamed from
 * its id to PostScript name plus id. AppleSingle fonts are decoded through the injected decoder
 * helper, but only when os.name starts with Mac. Per-font failures are recorded on the
 * FontsForDocument rather than thrown, so callers inspect it afterwards.
 */
package com.dalveza.service.fontDecoding;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.DirectoryType;
import com.dalveza.domain.Font;
import com.dalveza.domain.FontInterface;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.WorkflowType;
import com.dalveza.exception.FontAlreadyDecodedException;
import com.dalveza.exception.FontFileCouldNotBeDecodedException;
import com.dalveza.service.fontActivation.FontFileDecoderHelperInterface;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class FontDecodingService implements FontDecodingServiceInterface {

    private static final Logger LOGGER = Logger.getLogger(FontDecodingService.class);
    /**
     * Messages below are logged and also stored on the failed font, where the caller turns them
     * into response errors.
     */
    private static final String DECODING_ATTEMPT_ON_WIN_MSG = "This Mac font is incompatible with Windows.";
    private static final String ENCODING_CLEANUP_ERR_MSG = "Unable to remove the encoded file from the Document fonts directory.  ";
    private static final String DECODING_IO_ERR_MSG = "Input/output exception encountered while trying to decode and move fonts. ";
    private static final String FONT_ALREADY_DECODED_ERROR = "Font has already been decoded in this document fonts folder: ";

    @Inject
    FontFileDecoderHelperInterface fileDecoder;

    /**
     * The in-place entry point works in the input directory, while decodeAndRenameFontFiles works
     * in staging; both share the private method below.
     */
    @Override
    public void decodeAndRenameFontFilesInPlace(FontsForDocument fontsForDocument, Containers fontActivationDirectories, String docName, File inputDir) {
        decodeAndRenameFontFiles(fontsForDocument, fontActivationDirectories, docName, inputDir, WorkflowType.IN_PLACE);
    }

    @Override
    public void decodeAndRenameFontFiles(FontsForDocument fontsForDocument, Containers fontActivationDirectories, String docName, File inputDir) {
        decodeAndRenameFontFiles(fontsForDocument, fontActivationDirectories, docName, inputDir, WorkflowType.INPUT_OUTPUT);
    }

    private void decodeAndRenameFontFiles(FontsForDocument fontsForDocument, Containers fontActivationDirectories, String docName, File inputDir, WorkflowType workflowType) {
        DirectoryType dirType = workflowType.equals(WorkflowType.INPUT_OUTPUT) ? DirectoryType.STAGING : DirectoryType.INPUT;
        Directory directory = fontActivationDirectories.getDirectoryForPath(inputDir.getAbsolutePath(), dirType);
        String docFontsDirStr = directory.getDocumentFontsPath();
        // Declared outside the loop so the IOException handler can delete the file the rename was
        // moving.
        File sourceFile = null;
        for (FontInterface font : fontsForDocument.getFonts()) {
            Font.Encoding encoding = ((Font) font).getEncoding();
            try {
                // Fonts that are not AppleSingle, or have no encoding, only need renaming.
                if (!Font.Encoding.applesingle.equals(encoding)) {
                    // For example, id 42 and PostScript name Foo-Bold turn file 42 into
                    // Foo-Bold_42.
                    sourceFile = new File(docFontsDirStr + File.separator + font.getFontSenseId());
                    File targetFile = new File(docFontsDirStr + File.separator + getFontFileName(font));
                    FileUtils.moveFile(sourceFile, targetFile);
                }
                else if (System.getProperty("os.name").startsWith("Mac")) {
                    try {
                        decodeFont(font, docFontsDirStr);
                    } catch (FontFileCouldNotBeDecodedException | FontAlreadyDecodedException e) {
                        LOGGER.error(e.getMessage());
                        font.setMessage(e.getMessage());
                        fontsForDocument.addFontInError(font);
                        return;
                    }
                } else {
                    // On other systems an AppleSingle font is marked in error with the
                    // incompatibility message and the method returns, skipping the remaining
                    // fonts.
                    fontsForDocument.addFontInError(font);
                    LOGGER.error(DECODING_ATTEMPT_ON_WIN_MSG);
                    font.setMessage(DECODING_ATTEMPT_ON_WIN_MSG);
                    fontsForDocument.addFontInError(font);
                    return;
                }
            } catch (IOException e) {
                // When the rename target already exists, the source file is deleted and the font
                // is not marked in error; any other IOException is recorded on the font and the
                // loop goes on to the next font.
                if (e instanceof FileExistsException) {
                    try {
                        FileUtils.forceDelete(sourceFile);
                    } catch (IOException e1) {
                        LOGGER.error(ENCODING_CLEANUP_ERR_MSG + e1);
                    }
                } else {
                    String ioError = DECODING_IO_ERR_MSG + docName + e;
                    LOGGER.error(ioError);
                    font.setMessage(ioError);
                    fontsForDocument.addFontInError(font);
                }
            }
        }
    }

    /**
     * An AppleSingle font may have a second encoded part named id_2; for id 42 and name Foo, the
     * sources 42 and 42_2 become Foo_42 and Foo_42_2. Both targets are checked before any
     * decoding, so an existing one stops the method with nothing changed. Each encoded source is
     * deleted only after its decode returns.
     */
    private void decodeFont(FontInterface font, String docFontsDirStr) throws IOException, FontFileCouldNotBeDecodedException, FontAlreadyDecodedException {
        File sourceFile1 = new File(docFontsDirStr + File.separator + font.getFontSenseId());
        File sourceFile2 = new File(docFontsDirStr + File.separator + font.getFontSenseId() + "_2");
        String outputFileName = getFontFileName(font);
        String secondOutputFileName = getSecondFontFileName(font);
        String target1 = docFontsDirStr + File.separator + outputFileName;
        String target2 = docFontsDirStr + File.separator + secondOutputFileName;

        // A decoded target that already exists is left untouched and reported as an error.
        if (new File(target1).exists()) {
            throw new FontAlreadyDecodedException(FONT_ALREADY_DECODED_ERROR + outputFileName);
        }
        if (new File(target2).exists()) {
            throw new FontAlreadyDecodedException(FONT_ALREADY_DECODED_ERROR + secondOutputFileName);
        }
        decodeTheFontFile(font, sourceFile1, target1);
        removeEncodedFile(sourceFile1);

        if (sourceFile2.exists()) {
            decodeTheFontFile(font, sourceFile2, target2);
            removeEncodedFile(sourceFile2);
        }
    }

    private void decodeTheFontFile(FontInterface font, File sourceFile, String target) throws IOException, FontFileCouldNotBeDecodedException {
        fileDecoder.appleSingleDecode(font, sourceFile, target);
    }

    private void removeEncodedFile(File encodedFile) throws IOException {
        FileUtils.forceDelete(encodedFile);
    }

    /**
     * Both name builders must match the targets checked and written by decodeFont and by the
     * rename above.
     */
    private String getFontFileName(FontInterface font) {
        return font.getPostScriptName() + "_" + font.getFontSenseId();
    }

    private String getSecondFontFileName(FontInterface font) {
        return font.getPostScriptName() + "_" + font.getFontSenseId() + "_2";
    }
}
