/*
 * Maps each path of an activation container to the Directory objects registered under it, one per
 * DirectoryType, and answers which input, staging, output or Document fonts folder matches a given
 * path. Both constructors set the base input, output, error and staging locations first and then
 * call the subclass hook buildDirectoryList, which may read them. For a web service request the
 * locations come from the location DAO by port and from the staging property; for an in-place
 * request all four are the request's input path.
 */
package com.dalveza.domain;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.TO.BaseActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.exception.LocationDoesNotExistException;
import com.dalveza.service.PropertiesUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * Contains all Directories associated with a single Activation request or
 * container uploaded through web service
 * 
 */
public abstract class Containers {

	/**
	 * Selects whether getDir returns each directory's own path or its Document fonts subpath.
	 */
	public static enum OuterOrDocFonts {
		OUTER, DOCFONTS
	}

	private static final Logger LOGGER = Logger.getLogger(Containers.class);

	/**
	 * Any LocationDoesNotExistException from the port lookups propagates and no container is
	 * built.
	 */
	public Containers(InstanceActivationRequest request, LocationDaoInterface locationDao, PropertiesUtility propUtils)
			throws IOException, LocationDoesNotExistException {
		this.propUtils = propUtils;
		baseErrorLocation = buildErrorLocation(request, locationDao);
		baseInputLocation = buildLocation(LocationType.INPUT, locationDao, request);
		baseOutputLocation = buildLocation(LocationType.OUTPUT, locationDao, request);
		setBaseStagingDirectory(buildBaseStaging());
		directoryMap = buildDirectoryList(request);
	}

	PropertiesUtility propUtils;
	/**
	 * Keyed by a path string; each list holds the Directory objects for that path, and
	 * getDirForPath returns only the first one of a given type.
	 */
	protected Map<String, List<Directory>> directoryMap;

	protected String baseInputLocation;
	protected String baseOutputLocation;
	protected String baseErrorLocation;
	protected String baseStagingDirectory;

	/**
	 * Processes files where they lie, so input, output, error and staging all point at the
	 * request's input path.
	 */
	public Containers(BaseActivationRequest request, PropertiesUtility propUtils) throws IOException {

		String inputPath = request.getInputPath();
		this.propUtils = propUtils;
		baseInputLocation = inputPath;
		baseOutputLocation = inputPath;
		baseErrorLocation = inputPath;
		baseStagingDirectory = inputPath;
		directoryMap = buildDirectoryList(request);
	}

	protected abstract Map<String, List<Directory>> buildDirectoryList(BaseActivationRequest request);

	/**
	 * Prefixes the part of the name before its first dot with a millisecond timestamp, so
	 * 'report.v2.pdf' becomes '<timestamp>-report'; a name without a dot is used whole and
	 * '.hidden' leaves nothing after the hyphen.
	 */
	protected String buildContainerFolderName(String documentName) {
		StringBuilder folderName = new StringBuilder();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS");
		String now = formatter.format(new Date());
		folderName.append(now);
		folderName.append("-");
		String[] filenameSplit = documentName.split("\\.");
		folderName.append(filenameSplit[0]);
		return folderName.toString();
	}

	/**
	 * Appends to the list of an existing key, so several Directory objects can share one path.
	 */
	protected void addToDirMap(Map<String, List<Directory>> dirMap, String path, Directory directory) {
		if (dirMap.containsKey(path)) {
			dirMap.get(path).add(directory);
		} else {
			List<Directory> dirs = new ArrayList<>();
			dirs.add(directory);
			dirMap.put(path, dirs);
		}
	}

	private String buildLocation(LocationType type, LocationDaoInterface locationDao,
			InstanceActivationRequest document)
			throws LocationDoesNotExistException {
		Location location = locationDao.findLocationByTypeAndPort(type, document.getPort());
		return location.getLocationPath();
	}

	private String buildBaseStaging() {
		return propUtils.getStagingDir();
	}

	private String buildErrorLocation(InstanceActivationRequest document, LocationDaoInterface locationDao)
			throws LocationDoesNotExistException {
		Location errorLocation = locationDao.findLocationByTypeAndPort(LocationType.ERROR, document.getPort());
		return errorLocation.getLocationPath();
	}

	public String getBaseOutputLocation() {
		return baseOutputLocation;
	}

	public String getBaseErrorLocation() {
		return baseErrorLocation;
	}

	public void setBaseOutputLocation(String baseOutputLocation) {
		this.baseOutputLocation = baseOutputLocation;
	}

	public String getBaseStagingDirectory() {
		return baseStagingDirectory;
	}

	public void setBaseStagingDirectory(String baseStagingDirectory) {
		this.baseStagingDirectory = baseStagingDirectory;
	}

	public String getBaseInputLocation() {
		return baseInputLocation;
	}

	public void setBaseInputLocation(String baseInputLocation) {
		this.baseInputLocation = baseInputLocation;
	}

	public void setBaseErrorLocation(String baseErrorLocation) {
		this.baseErrorLocation = baseErrorLocation;
	}

	public File getOuterStagingDir() {
		String folderName = getFolderName();

		return new File(baseStagingDirectory + File.separator + folderName);
	}

	public File getOuterOutputDir() {
		String folderName = getFolderName();

		return new File(baseOutputLocation + File.separator + folderName);
	}

	/**
	 * Takes the first non-null folder name in map iteration order, so the outer dirs are only well
	 * defined when all directories share one folder name; with none found, nothing follows the
	 * separator.
	 */
	private String getFolderName() {
		String folderName = "";
		for (Directory dir : getAllDirectoriesFromMap()) {
			if (dir.getFolderName() != null) {
				folderName = dir.getFolderName();
				break;
			}
		}
		return folderName;
	}

	/**
	 * Find the Directory which contained the root level files uploaded through
	 * the API and return it's directory location
	 * 
	 * @param type
	 *            Directory type
	 * @return File - the directory
	 */
	public File getTopLevelDir(DirectoryType type) {
		// A top-level match returns its stored top-level File rather than its own path.
		for (List<Directory> dirList : directoryMap.values()) {
			for (Directory directory : dirList) {
				if (directory.getDirectoryType().equals(type) && directory.isTopLevel()) {
					return directory.getTopLevel();
				}
			}
		}
		// With no top-level match this falls back to the first path of that type; with none at
		// all, next() throws NoSuchElementException.
		return getDir(type, OuterOrDocFonts.OUTER).iterator().next();
	}

	public List<File> getDir(DirectoryType type, OuterOrDocFonts outerOrDocFonts) {
		return getDir(type, outerOrDocFonts, null);
	}

	// isTopLevel == null matches directories regardless of their top level flag
	private List<File> getDir(DirectoryType type, OuterOrDocFonts outerOrDocFonts, Boolean isTopLevel) {
		List<File> dirs = new ArrayList<>();
		String dirPath = "";
		for (List<Directory> dirList : directoryMap.values()) {
			for (Directory directory : dirList) {
				if (directory.getDirectoryType().equals(type) && (isTopLevel == null
						|| directory.isTopLevel().equals(isTopLevel))) {
					// OUTER yields the directory's path, otherwise its path plus the Document
					// fonts folder; order follows map iteration.
					if (outerOrDocFonts.equals(OuterOrDocFonts.OUTER)) {
						dirPath = directory.getDirectoryPath();
						File dir = new File(dirPath);
						dirs.add(dir);
					} else {
						dirPath = directory.getDocumentFontsPath();
						File dir = new File(dirPath);
						dirs.add(dir);
					}
				}
			}
		}
		return dirs;
	}

	public File getStagingDirForInputDir(File inputDir) {
		// Needs a STAGING Directory registered under the input's absolute path, with or without a
		// trailing separator; otherwise dir is null and the next line throws.
		Directory dir = getDirectoryForPath(inputDir.getAbsolutePath(), DirectoryType.STAGING);
		String stage = dir.getDirectoryPath();
		return new File(stage);

	}

	public File getDocumentFontsDirForDirectory(File inputDir, DirectoryType dirType) {
		String inDirPath = inputDir.getAbsolutePath();
		Directory directory = getDirectoryForPath(inDirPath, dirType);
		if (directory != null) {
			return new File(directory.getDocumentFontsPath());
		}
		return null;
	}

	public Directory getDirectoryForPath(String path, DirectoryType dirType) {
		// Keys may carry a trailing separator, so '/in/sub' also finds an entry keyed '/in/sub/'.
		if (directoryMap.get(path) != null) {
			return getDirForPath(dirType, directoryMap.get(path));
		}
		if (directoryMap.get(path + File.separator) != null) {
			return getDirForPath(dirType, directoryMap.get(path + File.separator));
		}
		// No directory registered for this path
		return null;
	}

	private Directory getDirForPath(DirectoryType dirType, List<Directory> dirs) {
		for (Directory dir : dirs) {
			if (dir.getDirectoryType().equals(dirType)) {
				return dir;
			}
		}
		return null;
	}

	protected List<Directory> getAllDirectoriesFromMap() {
		Collection<List<Directory>> directoryCollection = directoryMap.values();
		List<Directory> directories = new ArrayList<Directory>();
		for (List<Directory> list : directoryCollection) {
			directories.addAll(list);
		}
		return directories;
	}

	public String getStagingParentFileLocation(Directory directory, Document doc) {
		// Passing the path through File puts it in normalized form before the lookup; a STAGING
		// entry must exist for it or stageDir is null.
		Directory stageDir = getDirectoryForPath(new File(directory.getDirectoryPath()).getPath(),
				DirectoryType.STAGING);
		// Joins without doubling the separator: '/stage/F' or '/stage/F/' with 'a.pdf' both give
		// '/stage/F/a.pdf'.
		if (stageDir.getDirectoryPath().endsWith(File.separator)) {
			return stageDir.getDirectoryPath() + doc.getName();
		}
		return stageDir.getDirectoryPath() + File.separator + doc.getName();
	}

	/**
	 * Put documents directly contained in the top level root folder first in
	 * the list.
	 * 
	 * @return Files ordered from top level docs to bottom level docs
	 */
	public List<File> getOrderedDirs() {
		List<File> sortedList = new LinkedList<>();
		// One top-level INPUT directory is expected; the first found leads the list, and none
		// makes next() throw NoSuchElementException. The rest follow in map iteration order.
		File topLevelDocPath = getDir(DirectoryType.INPUT, OuterOrDocFonts.OUTER, true)
				.iterator().next();
		List<File> nonTopLevel = getDir(DirectoryType.INPUT, OuterOrDocFonts.OUTER, false);
		sortedList.add(topLevelDocPath);
		sortedList.addAll(nonTopLevel);
		return sortedList;
	}

}
