/*
 * Contract the package strategies use to parse a document and gather its font files. The first
 * method serves instance requests and copies fonts into staging; the second serves in-place
 * requests and copies them next to the document. Both return the resolved fonts, including any in
 * error.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.Document;
import com.dalveza.domain.FontsForDocument;
import com.dalveza.domain.TO.InPlaceActivationRequest;

import java.io.IOException;

public interface FontActivationUtilitiesInterface {

    FontsForDocument parseDocumentAndMoveFontsToStaging(Document document, Directory inputDirectory,
                                                        Containers directories) throws IOException;

    FontsForDocument parseDocumentInPlaceAndGetItsFonts(InPlaceActivationRequest activationRequest, Document document,
                                                        Directory inputDirectory, Containers directories) throws IOException;

}
