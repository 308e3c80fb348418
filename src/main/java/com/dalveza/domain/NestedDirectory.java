/*
 * A Directory whose documents are the .indd files found directly in its folder, with the file
 * named by the request flagged as the parent document.
 */
package com.dalveza.domain;

import com.dalveza.domain.TO.BaseActivationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.comparator.NameFileComparator;

public class NestedDirectory extends Directory {

    public NestedDirectory(File directoryFile, DirectoryType dirType, String shellDirectory, BaseActivationRequest request,
                           String containerFolderName, File topLevelDir) {
        super(directoryFile, dirType, shellDirectory, request, containerFolderName, topLevelDir);
    }

    @Override
    protected List<Document> buildDocuments(File directoryFile, BaseActivationRequest request) {
        String[] extensions = {"indd"};
        List<Document> documentList = new ArrayList<>();
        // Lists only this folder's files, without recursion, and sorts them by name with
        // case-sensitive comparison, so document order does not depend on the order the file
        // system returns them.
        List<File> documentFiles = new ArrayList<>(FileUtils.listFiles(directoryFile, extensions, false));
        Collections.sort(documentFiles, new NameFileComparator(IOCase.SENSITIVE));
        File requestDocumentFile = new File(request.getAbsolutePathToFile());
        Boolean isParentFile;
        for (File file : documentFiles) {
            isParentFile = Boolean.FALSE;
            // File.equals compares path names rather than resolved files, so the request path must
            // be spelled the same way as the listed file for it to be marked as parent.
            if (requestDocumentFile.equals(file)) {
                isParentFile = Boolean.TRUE;
            }
            Document document = new Document(file, isParentFile);
            documentList.add(document);
        }
        return documentList;
    }
}
