/*
 * Builds the directory map for a container processed where it lies: every subfolder of the
 * request's input path becomes an INPUT Directory keyed by its absolute path, with the input path
 * serving as both shell directory and container folder name. Runs from the superclass constructor,
 * after the base locations have been set.
 */
package com.dalveza.domain;

import com.dalveza.domain.TO.BaseActivationRequest;
import com.dalveza.service.PropertiesUtility;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Activation Containers that don't have their fonts uploaded from the web
 * service.
 * 
 */
public class InPlaceDocContainers extends Containers {

	public InPlaceDocContainers(BaseActivationRequest documentContainer, PropertiesUtility propUtils)
			throws IOException {
		super(documentContainer, propUtils);
	}

	@Override
	protected Map<String, List<Directory>> buildDirectoryList(BaseActivationRequest request) {
		Map<String, List<Directory>> dirMap = new HashMap<>();
		File inputDir = new File(request.getInputPath());
		String containerFolderName = baseInputLocation;
		// The file filter rejects every file and the directory filter recurses into all
		// subfolders, so only directories are listed.
		Collection<File> directoryFiles = FileUtils.listFilesAndDirs(inputDir,
				new NotFileFilter(TrueFileFilter.INSTANCE), DirectoryFileFilter.DIRECTORY);
		Boolean topLevel = Boolean.TRUE;
		for (File dirFile : directoryFiles) {
			File topLevelDir = null;
			if (isNotDocFontsFolder(dirFile)) {
				// Only the first directory in listing order that is not a Document fonts folder is
				// marked top level.
				if (topLevel) {
					topLevelDir = new File(baseInputLocation);
					topLevel = Boolean.FALSE;
				}
				Directory directory = new NestedDirectory(dirFile, DirectoryType.INPUT, baseInputLocation, request, containerFolderName, topLevelDir);
				addToDirMap(dirMap, dirFile.getAbsolutePath(), directory);
			}
		}
		return dirMap;
	}

	boolean isNotDocFontsFolder(File dirFile) {
		if (dirFile.getName().equals(Directory.DOCFONTSDIR)) {
			return false;
		}
		return true;
	}
}
