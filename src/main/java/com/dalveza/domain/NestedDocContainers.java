/*
 * Builds the directory map for a nested document request. The document path is checked to stay
 * within its base, joined to the input path and walked for subdirectories. Each folder found
 * becomes one NestedDirectory per DirectoryType, grouped under its absolute path. The first folder
 * of each type also gets a top-level folder made from that type's base location and the document
 * path's first segment.
 */
package com.dalveza.domain;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.TO.BaseActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.exception.LocationDoesNotExistException;
import com.dalveza.service.PropertiesUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class NestedDocContainers extends Containers {

    public NestedDocContainers(InstanceActivationRequest request, LocationDaoInterface locationDao,
                               PropertiesUtility propUtils) throws IOException, LocationDoesNotExistException {
        super(request, locationDao, propUtils);
    }

    @Override
    protected Map<String, List<Directory>> buildDirectoryList(BaseActivationRequest request) {
        Map<String, List<Directory>> dirMap = new HashMap<>();
        // Normalizing first means a path such as a/../../b, which becomes ../b, is rejected here
        // before any listing happens.
        requireRelativeInside(request.getDocumentPath());
        File inputDir = new File(request.getInputPath() + File.separator + request.getDocumentPath());
        String containerFolderName = buildContainerFolderName(request.getName());
        // The file filter rejects every file and the directory filter accepts every folder, so the
        // walk yields only directories, the starting folder included, at any depth.
        Collection<File> directoryFiles = FileUtils.listFilesAndDirs(inputDir, new NotFileFilter(TrueFileFilter.INSTANCE),
                DirectoryFileFilter.DIRECTORY);

        for (DirectoryType dirType : DirectoryType.values()) {

            // Any DirectoryType other than these three keeps this initial value.
            String shellDir = "";
            if (dirType.equals(DirectoryType.INPUT)) {
                shellDir = baseInputLocation;
            } else if (dirType.equals(DirectoryType.STAGING)) {
                shellDir = baseStagingDirectory;
            } else if (dirType.equals(DirectoryType.OUTPUT)) {
                shellDir = baseOutputLocation;
            }

            // Reset for each directory type, so only the first directory the walk yields for that
            // type gets a top-level folder, and later ones receive null.
            Boolean topLevel = Boolean.TRUE;
            for (File dirFile : directoryFiles) {
                File topLevelDir = null;
                if (topLevel) {
                    topLevelDir = buildTopLevelDir(dirType, shellDir, containerFolderName, request.getDocumentPath());
                    topLevel = Boolean.FALSE;
                }
                Directory directory = new NestedDirectory(dirFile, dirType, shellDir, request, containerFolderName,
                        topLevelDir);
                addToDirMap(dirMap, dirFile.getAbsolutePath(), directory);
            }
        }
        return dirMap;
    }

    /**
     * For INPUT the top level sits directly under the shell directory, while other types add the
     * container folder. For example, staging shell /stage, container C and document path jobs/a
     * give /stage/C/jobs.
     */
    private File buildTopLevelDir(DirectoryType dirType, String shellDir, String containerFolderName, String docPath) {
        if (dirType.equals(DirectoryType.INPUT)) {
            return new File(shellDir + File.separator + getTopLevelOfDocPath(docPath));
        }
        return new File(shellDir + File.separator + containerFolderName + File.separator + getTopLevelOfDocPath(docPath));
    }


    private static void requireRelativeInside(String relativePath) {
        Path normalized = Paths.get(relativePath).normalize();
        if (normalized.startsWith("..")) {
            throw new IllegalArgumentException("Path leaves its parent directory: " + relativePath);
        }
    }

    private String getTopLevelOfDocPath(String docPath) {
        // String.split takes a regex, and a lone backslash is not a valid one, so Windows splits
        // on an escaped backslash. A path with no separator is its own top level.
        if (docPath.contains(File.separator)) {
            if (propUtils.osIsWindows()) {
                return docPath.split("\\\\")[0];
            }
            return docPath.split(File.separator)[0];
        }
        return docPath;
    }
}
