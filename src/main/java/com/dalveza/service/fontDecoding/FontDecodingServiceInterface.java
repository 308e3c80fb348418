/*
 * Contract for turning a document's staged fonts into named font files, with one method working in
 * the staging directory and one in the input directory.
 */
package com.dalveza.service.fontDecoding;

import com.dalveza.domain.Containers;
import com.dalveza.domain.FontsForDocument;

import java.io.File;

public interface FontDecodingServiceInterface {
    void decodeAndRenameFontFiles(FontsForDocument fontsForDocument, Containers fontActivationDirectories, String docName, File inputDir);

    void decodeAndRenameFontFilesInPlace(FontsForDocument fontsForDocument, Containers fontActivationDirectories, String docName, File inputDir);
}
