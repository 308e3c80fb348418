/*
 * Accepts a POST to /fontLink carrying a file path and a module address as request parameters, and
 * asks the file handler to process the file where it lies. The outcome becomes an HTTP status: 200
 * with an empty body on success, or 404 carrying the handler's message otherwise.
 */
package com.dalveza.controller;

import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.service.watcher.IncomingFileHandlerInterface;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/fontLink")
public class ProcessDocumentInPlaceRestController {

    @Inject
    private IncomingFileHandlerInterface fileHandler;

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity processDocument(@RequestParam("filePath") String filePathString, @RequestParam("moduleAddress") String moduleAddressString) {

        // Paths.get throws InvalidPathException for text that is not a valid path on this
        // platform, and that exception leaves the method uncaught.
        Path filePath = Paths.get(filePathString);

        DocumentActivationResponse response = fileHandler.handleFileInPlace(filePath,moduleAddressString);
        if (response.getSuccess()) {
            return new ResponseEntity(HttpStatus.OK);
        }
        String message = response.getMessage();

        return new ResponseEntity(message, HttpStatus.NOT_FOUND);
    }

}
