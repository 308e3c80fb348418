/*
 * Contract for turning a font-info XML file into a DocumentParsingResultsObject, reporting
 * failures as JAXBException.
 */
package com.dalveza.service.documentParsing;

import com.dalveza.domain.documentParsing.DocumentParsingResultsObject;

import java.io.File;

import javax.xml.bind.JAXBException;

public interface FontInfoXmlMarshallerInterface {
    DocumentParsingResultsObject marshallParserOutput(File fontsXml) throws JAXBException;
}
