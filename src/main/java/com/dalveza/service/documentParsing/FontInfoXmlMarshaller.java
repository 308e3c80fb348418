/*
 * Reads a font-info XML file into a DocumentParsingResultsObject with JAXB, feeding the
 * unmarshaller from a SAX reader configured beforehand rather than letting JAXB open the file
 * itself. Parser setup failures are wrapped as JAXBException, so callers handle a single exception
 * type.
 */
package com.dalveza.service.documentParsing;

import com.dalveza.domain.documentParsing.DocumentParsingResultsObject;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.springframework.stereotype.Service;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service
public class FontInfoXmlMarshaller implements FontInfoXmlMarshallerInterface {

    @Override
    public DocumentParsingResultsObject marshallParserOutput(File fontsXml) throws JAXBException {

        // A new JAXBContext is built on each call; nothing is kept between calls.
        JAXBContext jaxbContext = JAXBContext.newInstance(DocumentParsingResultsObject.class);

        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

        // Parse through a reader that does not resolve external entities or DTDs
        SAXSource source;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The InputSource gets the file's URI as its system id, so the configured SAX reader
            // opens and reads the file.
            source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
                    new InputSource(fontsXml.toURI().toString()));
        } catch (ParserConfigurationException | SAXException e) {
            throw new JAXBException(e);
        }

        // The cast assumes the XML's root element is bound to DocumentParsingResultsObject.
        return (DocumentParsingResultsObject) unmarshaller.unmarshal(source);
    }
}
