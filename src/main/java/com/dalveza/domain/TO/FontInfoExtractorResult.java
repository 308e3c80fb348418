/*
 * Records, per document name, whether parsing succeeded and the error text when it did not.
 */
package com.dalveza.domain.TO;

/**
 * What the font extractor reported for one document.
 */
public class FontInfoExtractorResult {

    private String documentName;
    /**
     * Starts false, so a result whose flag is never set reads as failed.
     */
    private Boolean parsingSuccessful = Boolean.FALSE;
    /**
     * Null unless a setter gives it a value.
     */
    private String errorMessage;

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Boolean getParsingSuccessful() {
        return parsingSuccessful;
    }

    public void setParsingSuccessful(Boolean parsingSuccessful) {
        this.parsingSuccessful = parsingSuccessful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
