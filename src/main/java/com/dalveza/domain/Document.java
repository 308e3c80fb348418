/*
 * Pairs a document file with whether it is the parent document; only the file's last name element
 * is exposed.
 */
package com.dalveza.domain;

import java.io.File;

/**
 * One document of a container. The parent document is the one the activation request names;
 * the others are documents found beside it or below it.
 */
public class Document {

    private File file;
    /**
     * A wrapper, so it may be null as well as true or false.
     */
    private Boolean parentDocument;

    public Document(File file, Boolean parentDocument) {
        this.file = file;
        this.parentDocument = parentDocument;
    }

    public String getName() {
        return file.getName();
    }

    public Boolean getParentDocument() {
        return parentDocument;
    }
}
