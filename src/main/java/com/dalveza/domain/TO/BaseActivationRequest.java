/*
 * Carries an activation request and joins its parts into the document's full path; the FontSense
 * ids collected for it ride along in a list.
 */
package com.dalveza.domain.TO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A document to activate: its name, the input folder it was found in, and the sub-folder path
 * between the two (empty for a document directly in the input folder).
 */
public class BaseActivationRequest {

    private String name;
    private String inputPath;
    private String documentPath;
    /**
     * Starts empty and is never null; addFontSenseId appends and keeps duplicates.
     */
    private List<Long> fontSenseIds = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public List<Long> getFontSenseIds() {
        return fontSenseIds;
    }

    public void addFontSenseId(Long fontSenseId) {
        fontSenseIds.add(fontSenseId);
    }

    /**
     * Input path, document path and name joined; an empty document path adds nothing.
     */
    public String getAbsolutePathToFile() {
        // For example, input /in, document path job and name a.indd give /in/job/a.indd where the
        // separator is /. With an empty or null document path they give /in/a.indd.
        if (documentPath == null || documentPath.isEmpty()) {
            return inputPath + File.separator + name;
        }
        return inputPath + File.separator + documentPath + File.separator + name;
    }
}
