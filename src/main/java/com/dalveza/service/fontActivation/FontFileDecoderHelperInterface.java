/*
 * Contract for decoding one font file into outputFilePath; it fails with
 * FontFileCouldNotBeDecodedException when decoding reports an error for that font.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.FontInterface;
import com.dalveza.exception.FontFileCouldNotBeDecodedException;

import java.io.File;
import java.io.IOException;

public interface FontFileDecoderHelperInterface {

    File appleSingleDecode(final FontInterface font, final File fileToDecode, final String outputFilePath) throws IOException, FontFileCouldNotBeDecodedException;

}
