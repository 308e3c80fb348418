/*
 * Contract for parsing a document, located through a Directory and Containers, into a
 * ParsingResult; parseDocumentInPlace is the variant that works on the document where it sits.
 */
package com.dalveza.service.documentParsing;

import com.dalveza.domain.Containers;
import com.dalveza.domain.Directory;
import com.dalveza.domain.Document;
import com.dalveza.domain.documentParsing.ParsingResult;

import java.io.IOException;

public interface DocumentParsingServiceInterface {
    ParsingResult parseDocument(Document document, Directory directory, Containers containers) throws IOException;
    ParsingResult parseDocumentInPlace(Document document, Directory directory, Containers containers) throws IOException;
}
