/*
 * Activates fonts for one document: the document file is moved into a staging directory, the font
 * utilities parse it and stage its fonts, and the decoding service decodes and renames them. The
 * whole staging directory then goes to the error location in three cases: parsing or decoding
 * throws, any font is in error, or fonts are unslugged. Otherwise it goes to the output location,
 * and the passed-in response is filled and returned.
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

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

@Component("singleDocumentFontPackageStrategy")
public class SingleDocumentFontPackageStrategy implements
		DocumentPackageStrategyInterface {

	@Inject
	private FontDecodingServiceInterface fontDecodingService;
	
	@Inject
	private FontActivationUtilitiesInterface fontActivationUtilities;
	
	@Inject
	private WidgetFileUtilities widgetFileUtilities;


	
	@Override
	public DocumentActivationResponse execute(InstanceActivationRequest document,
			DocumentActivationResponse response, Containers fontActivationDirectories)
			throws IOException {
		File inputDir = fontActivationDirectories.getTopLevelDir(DirectoryType.INPUT);
		File stageDir = fontActivationDirectories.getStagingDirForInputDir(inputDir);
		Directory inputDirectory = fontActivationDirectories.getDirectoryForPath(inputDir.getAbsolutePath(), DirectoryType.INPUT);
		
		// The staging directory and its document fonts folder are created before anything is moved
		// in, because the move and the font parsing write into them.
		FileUtils.forceMkdir(stageDir);
		
		// Move file into staging
		FileUtils.moveToDirectory(new File(document.getAbsolutePathToFile()), stageDir, true);
		
		FileUtils.forceMkdir(fontActivationDirectories.getDocumentFontsDirForDirectory(inputDir, DirectoryType.STAGING));
		
		// Only the first document the input directory iterates over is processed; an empty
		// collection makes next() throw NoSuchElementException.
		Document doc = inputDirectory.getDocuments().iterator().next();
		
		FontsForDocument fontsForDocument;
		try {
			fontsForDocument = fontActivationUtilities.parseDocumentAndMoveFontsToStaging(doc, inputDirectory, fontActivationDirectories);
			
			// Decoding runs only when parsing left no fonts in error, but decoding can itself add
			// fonts in error, which the check below then reports.
			if (!fontsForDocument.hasFontsInError()) {
				fontDecodingService.decodeAndRenameFontFiles(fontsForDocument, fontActivationDirectories, document.getName(), inputDir);
			}
		} catch (Throwable e) {
			// Any failure records the errors on the response, moves staging to the error location
			// and is rethrown, so the caller still sees it.
			DocumentActivationResponse.setAndLogErrors(document, response, stageDir, fontActivationDirectories);
			FileUtils.moveDirectoryToDirectory(stageDir, new File(fontActivationDirectories.getBaseErrorLocation()), true);
			throw e;
		}
		
		if (fontsForDocument.hasFontsInError()) {
			// Every font id is added to the request, and each failed font adds an error keyed by
			// its id with text such as "Name:  message".
			for (FontInterface font : fontsForDocument.getFonts()) {
				document.addFontSenseId(font.getFontSenseId());
			}
			
			for (FontInterface fontInError : fontsForDocument.getFontsInError()) {
				response.addError(fontInError.getFontSenseId(), fontInError.getPostScriptName() + ":  " + fontInError.getMessage());
			}
			
			DocumentActivationResponse.setAndLogErrors(document, response, stageDir, fontActivationDirectories);
			File errorDirectory = new File(fontActivationDirectories.getBaseErrorLocation());
			FileUtils.moveDirectoryToDirectory(stageDir, errorDirectory, true);
			widgetFileUtilities.assignAttributesToDirectoryHierarchy(errorDirectory.toPath());
			return response;
		}
		
		if (fontsForDocument.hasUnsluggedFonts()) {
			response.setMessage(FontsActivationService.UNSLUGGED_FONTS_MSG + doc.getName() + ".");
			DocumentActivationResponse.setAndLogErrors(document, response, stageDir, fontActivationDirectories);
			File errorDirectory = new File(fontActivationDirectories.getBaseErrorLocation());
			FileUtils.moveDirectoryToDirectory(stageDir, errorDirectory, true);
			widgetFileUtilities.assignAttributesToDirectoryHierarchy(errorDirectory.toPath());
			return response;
		}
		
		// Staging goes under the base output location, and the response points at the outer output
		// directory with the current time in milliseconds.
		File outputDirectory = new File(fontActivationDirectories.getBaseOutputLocation());
		FileUtils.moveDirectoryToDirectory(stageDir, outputDirectory, true);
		widgetFileUtilities.assignAttributesToDirectoryHierarchy(outputDirectory.toPath());
		
		response.setDocumentPath(fontActivationDirectories.getOuterOutputDir().getAbsolutePath());
		response.setDocumentProcessedTime(System.currentTimeMillis());
		response.setSuccess(true);
		
		return response;
	}


}
