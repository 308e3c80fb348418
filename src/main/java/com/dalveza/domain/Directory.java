/*
 * Describes one folder of a container in the input, staging or output tree: its computed path, its
 * Document fonts subfolder, its documents and, for the root, the top-level folder. The constructor
 * derives the path from the source folder, the tree's shell directory and the container folder
 * name, then asks the subclass hook buildDocuments for the documents. Built paths lose one
 * trailing separator.
 */
package com.dalveza.domain;

import com.dalveza.domain.TO.BaseActivationRequest;

import java.io.File;
import java.util.List;

public abstract class Directory {

    /**
     * Name of the per-directory fonts subfolder, which InPlaceDocContainers skips.
     */
    public static final String DOCFONTSDIR = "Document fonts";

    private String directoryPath;
    private File topLevelDirectory;
    private List<Document> documents;
    private String documentFontsPath;
    private DirectoryType directoryType;
    private String folderName;


    /**
     * buildDocuments runs after directoryPath, documentFontsPath and directoryType are set, so an
     * implementation can read them, but before topLevelDirectory is set.
     */
    public Directory(File directoryFile, DirectoryType dirType, String shellDirectory, BaseActivationRequest request, String containerFolderName, File topLevelDir) {
        folderName = containerFolderName;
        this.directoryPath = buildDirectoryPath(directoryFile, shellDirectory, folderName, dirType, request);
        this.documentFontsPath = directoryPath + File.separator + DOCFONTSDIR;
        this.directoryType = dirType;
        this.documents = buildDocuments(directoryFile, request);
        this.topLevelDirectory = topLevelDir;
    }

    protected abstract List<Document> buildDocuments(File directoryFile, BaseActivationRequest request);

    protected String buildDirectoryPath(File directoryFile, String shellDirectory, String folderName, DirectoryType dirType, BaseActivationRequest request) {
        StringBuilder dirPath = new StringBuilder();
        String documentPath = request.getDocumentPath();
        /*If this is the root folder that holds all uploaded files directly, we don't want to append the uploaded file name */
        if (directoryFile.getAbsolutePath().equals(shellDirectory)) {
            // For the root, INPUT keeps the root itself and other types add the container folder:
            // shell '/in' and folder 'F' give '/in' for INPUT and '/in/F' for STAGING.
            dirPath.append(directoryFile.getAbsolutePath());
            if (!dirType.equals(DirectoryType.INPUT)) {
                dirPath.append(File.separator);
                dirPath.append(folderName);
            }
        } else if (null != documentPath && documentPath.isEmpty()) {
            /*The directory here wasn't uploaded directly through the web service. DirectoryType will be INPUT, but needs to be 
              copied to STAGING & OUTPUT to operate with rest of logic associated with uploaded requests*/
            dirPath.append(shellDirectory);
            dirPath.append(File.separator);
            dirPath.append(folderName);
        } else {
            /*strip out directoryFile's file path of everything but nested dir & filename*/
            int substrLen = request.getInputPath().length();
            // The directory's absolute path must start with the request's input path, which is cut
            // off to leave the nested part; e.g. input '/in', directory '/in/sub', shell '/stage',
            // folder 'F', STAGING gives '/stage/F/sub'.
            String partialPath = directoryFile.getAbsolutePath().substring(substrLen);
            dirPath.append(shellDirectory);
            if (!shellDirectory.endsWith(File.separator)) {
                dirPath.append(File.separator);
            }
            if (!dirType.equals(DirectoryType.INPUT)) {
                dirPath.append(folderName);
            }
            dirPath.append(partialPath);
            // At the input root partialPath is empty and no separator is added; for INPUT with
            // shell '/in', '/in/sub' builds '/in//sub/', which the cleanup turns into '/in/sub'.
            if (!partialPath.isEmpty()) {
                dirPath.append(File.separator);
            }
        }
        String directoryPath = cleanRedundantFileSeparators(dirPath.toString());
        directoryPath = cleanLastFileSeparator(directoryPath);
        return directoryPath;
    }

    private String cleanRedundantFileSeparators(String s) {
    	String clean;
        // replace handles non-overlapping pairs left to right in one pass, so '//' becomes '/' but
        // a run of three separators leaves two.
        if (s.contains(File.separator+File.separator)) {
            clean = s.replace(File.separator+File.separator, File.separator);
        } else {
        	clean = s;
        }
        return clean;
    }

    private String cleanLastFileSeparator(String s) {
        // Strips at most one trailing separator and keeps a lone '/' so the root stays a path;
        // null passes through.
        if (s != null && s.length() > 1) {
            if (s.lastIndexOf(File.separator) == s.length() - 1) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    /**
     * Boxed so Containers can compare it with equals against a Boolean filter; true exactly when a
     * top-level File was given.
     */
    public Boolean isTopLevel() {
        return null != topLevelDirectory;
    }

    public File getTopLevel() {
        return topLevelDirectory;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public String getDocumentFontsPath() {
        return documentFontsPath;
    }

    public void setDocumentFontsPath(String documentFontsPath) {
        this.documentFontsPath = documentFontsPath;
    }

    public DirectoryType getDirectoryType() {
        return directoryType;
    }

    public void setDirectoryType(DirectoryType directoryType) {
        this.directoryType = directoryType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

}
