/*
 * A Directory holding exactly one document: the file named in the request, resolved inside its
 * folder and always flagged as the parent.
 */
package com.dalveza.domain;

import com.dalveza.domain.TO.BaseActivationRequest;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SingleDirectory extends Directory {

    public SingleDirectory(File directoryFile, DirectoryType dirType, String shellDirectory, BaseActivationRequest request,
                           String containerFolderName, File topLevelDir) {
        super(directoryFile, dirType, shellDirectory, request, containerFolderName, topLevelDir);
    }

    @Override
    protected List<Document> buildDocuments(File directoryFile, BaseActivationRequest request) {
        List<Document> documentList = new ArrayList<>();
        // The name is checked before joining, so ../x or a/../../x is rejected, while a/../x,
        // which normalizes to x, is allowed.
        requireRelativeInside(request.getName());
        File fileWithName = new File(directoryFile.getPath() + File.separator + request.getName());
        Document document = new Document(fileWithName, Boolean.TRUE);
        documentList.add(document);
        return documentList;
    }

    /**
     * Paths.get can throw InvalidPathException for a name the platform cannot parse, before the
     * check runs.
     */
    private static void requireRelativeInside(String relativePath) {
        Path normalized = Paths.get(relativePath).normalize();
        if (normalized.startsWith("..")) {
            throw new IllegalArgumentException("Path leaves its parent directory: " + relativePath);
        }
    }
}
