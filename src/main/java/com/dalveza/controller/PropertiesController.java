/*
 * Reads and updates the input-location watcher's poll interval over REST, delegating both to
 * PropertiesUtility and turning the setter's outcome into a plain text reply.
 */
package com.dalveza.controller;

import com.dalveza.service.PropertiesUtility;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/property")
public class PropertiesController {

    @Inject
    private PropertiesUtility propertiesUtility;

    @RequestMapping(value = "/inputLocationWatcherPollInterval", method = RequestMethod.GET)
    public int getInputLocationWatcherPollInterval() {
        return propertiesUtility.getInputLocationWatcherPollInterval();
    }

    @RequestMapping(value = "/inputLocationWatcherPollInterval/{interval}", method = RequestMethod.PUT)
    public String setInputLocationWatcherPollInterval(@PathVariable("interval") String interval) {
        String intervalSet;
        try {
            intervalSet = propertiesUtility.setInputLocationWatcherPollInterval(interval);
        } catch(Exception e) {
            return "Failed to set poll interval: " + e;
        }
        return "Success; " + intervalSet;
    }

}
