/*
 * Carries the outcome of activating the fonts of one document: its name and font ids, where the
 * file now lies, when it was handled, whether every font activated, and error messages keyed by
 * font id. Callers record per-font failures with addError and then call setAndLogErrors, which
 * fills in the remaining fields for a failed document and writes one line to the
 * fontActivationFailure log. The error map can be read only through a read-only view, so changes
 * go through addError or a full replacement with setFontsInError.
 */
package com.dalveza.domain.TO;

import com.dalveza.domain.Containers;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.MapUtils;
import org.jboss.logging.Logger;

@XmlRootElement
public class DocumentActivationResponse extends BaseResponse implements Serializable {

    /**
     * Named logger shared by all instances; each document passed to setAndLogErrors yields one
     * info line on it.
     */
    private static final Logger FAILURE_LOG = Logger.getLogger("fontActivationFailure");

    private DocumentTO document;

    private Long documentProcessedTime;

    private String documentPath;

    private Boolean allFontsActivated;

    // Do not put an entry in this map when ids instance activates font successfully
    private Map<Long, String> fontsInError = new HashMap<Long, String>();

    // This will log errors as well as set them onto this object



    public static DocumentActivationResponse setAndLogErrors(BaseActivationRequest document,
                                                              DocumentActivationResponse response,
                                                              File moveMeToError,
                                                              Containers containers) {

        // Read-only view of the errors gathered so far through addError or setFontsInError.
        Map<Long, String> errorFonts = response.getFontsInError();
        response.setDocument(new DocumentTO(document));
        // The path points at the file's name under the containers' error location, not at where it
        // was read from; for example, base /err and file a.pdf give /err/a.pdf where the separator
        // is a slash.
        response.setDocumentPath(containers.getBaseErrorLocation() + File.separator +moveMeToError.getName());
        response.setDocumentProcessedTime(System.currentTimeMillis());
        // Set to false on this path even when no font errors were recorded.
        response.setAllFontsActivated(Boolean.FALSE);


        // With font errors present, their messages replace the response message, each followed by
        // three spaces, in the map's iteration order; for example, errors x and y give "x   y   ".
        // Without any, the message already on the response is logged unchanged.
        if(!errorFonts.isEmpty()){
            StringBuilder sb = new StringBuilder();
            for (Long key : errorFonts.keySet()) {
                sb.append(errorFonts.get(key)).append("   ");
            }

            response.setMessage(sb.toString());
            FAILURE_LOG.info(response.getDocumentPath() + ": " + sb.toString());
        }else{
            FAILURE_LOG.info(response.getDocumentPath() + ": " + response.getMessage());

        }
        return response;
    }

    public DocumentTO getDocument() {
        return document;
    }

    public void setDocument(DocumentTO document) {
        this.document = document;
    }

    public Boolean getAllFontsActivated() {
        return allFontsActivated;
    }

    public void setAllFontsActivated(Boolean allFontsActivated) {
        this.allFontsActivated = allFontsActivated;
    }

    public Map<Long, String> getFontsInError() {
        // MapUtils returns a raw Map, so the cast restores the generic type; the returned map
        // rejects changes.
        return (Map<Long, String>) MapUtils.unmodifiableMap(fontsInError);
    }

    public void addError(Long fontSenseId, String errorMsg) {
        this.fontsInError.put(fontSenseId, errorMsg);
    }

    public void setFontsInError(Map<Long, String> fontsInError) {
        this.fontsInError = fontsInError;
    }

    public Long getDocumentProcessedTime() {
        return documentProcessedTime;
    }

    public void setDocumentProcessedTime(Long documentProcessedTime) {
        this.documentProcessedTime = documentProcessedTime;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}
