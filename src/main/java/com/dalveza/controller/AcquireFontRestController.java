/*
 * Exposes a POST endpoint under /font that takes a font identifier from the path and an uploaded
 * multipart part named zippedFontFile. It hands both to the injected response helper and returns
 * whatever response object the helper builds.
 */
package com.dalveza.controller;

import com.dalveza.domain.TO.AcquireFontResponse;
import com.dalveza.service.HttpResponseHelperInterface;

import javax.inject.Inject;
import javax.servlet.http.Part;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/font")
public class AcquireFontRestController {

    @Inject
    private HttpResponseHelperInterface httpResponseHelper;

    @RequestMapping(value = "/{fontSenseId}", method = RequestMethod.POST)
    public AcquireFontResponse acquireFont(@PathVariable("fontSenseId") Long fontSenseId,
                                             @RequestParam("zippedFontFile")Part file) {
        // The helper takes its arguments in the reverse order of the request signature: the part
        // goes first and the id second.
        return httpResponseHelper.downloadZippedFontFile(file, fontSenseId);

    }
}
