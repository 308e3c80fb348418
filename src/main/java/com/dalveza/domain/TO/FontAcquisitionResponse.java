/*
 * Response that adds to BaseResponse one string, the path of a zipped font package, with no logic
 * of its own.
 */
package com.dalveza.domain.TO;

public class FontAcquisitionResponse extends BaseResponse {
    private String pathToZippedFontPackage;

    public String getPathToZippedFontPackage() {
        return pathToZippedFontPackage;
    }

    public void setPathToZippedFontPackage(String pathToZippedFontPackage) {
        this.pathToZippedFontPackage = pathToZippedFontPackage;
    }
}
