/*
 * Transfer copy of a document's name and font ids, built from a BaseActivationRequest or filled in
 * field by field.
 */
package com.dalveza.domain.TO;

import java.util.List;

import org.apache.commons.collections.ListUtils;

public class DocumentTO {

    private String name;
    private List<Long> fontSenseIds;

    public DocumentTO() {
    }

    /**
     * The request must not be null; its name and id list are read once, here, and not refreshed
     * later.
     */
    public DocumentTO(BaseActivationRequest document) {
        this.name = document.getName();
        this.fontSenseIds = document.getFontSenseIds();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getFontSenseIds() {
        // Read-only view; callers cannot change the stored ids through it. No ids stay null.
        return this.fontSenseIds == null ? null : (List<Long>)ListUtils.unmodifiableList(this.fontSenseIds);
    }

    public void setFontSenseIds(List<Long> fontSenseIds) {
        this.fontSenseIds = fontSenseIds;
    }
}
