package com.dalveza.domain.TO;

public class FontAcquisitionResponse extends BaseResponse {
    private String pathToZippedFontPackage;

    /**
     * The only way to set this value is zipLocation; there is no matching bean setter.
     */
    public String getPathToZippedFontPackage() {
        return pathToZippedFontPackage;
    }

    public void zipLocation(String pathToZippedFontPackage) {
        this.pathToZippedFontPackage = pathToZippedFontPackage;
    }
}
