/*
 * Handles a detected file, either through its input location or in place using an orchestrator
 * address.
 */
package com.dalveza.service.watcher;

import com.dalveza.domain.TO.DocumentActivationResponse;

import java.io.File;
import java.nio.file.Path;

public interface IncomingFileHandlerInterface {

	DocumentActivationResponse handleFile(File file, Path inputPath);
	DocumentActivationResponse handleFileInPlace(Path filePath, String orchestratorAddress);

}
