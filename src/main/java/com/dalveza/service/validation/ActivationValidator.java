/*
 * Checks an activation request before it is acted on and returns any problems as readable text.
 * Each check appends one sentence per failure to a shared builder, so an empty string means
 * nothing was found wrong. validateDocument only looks at the file system. areLocationsValid also
 * resolves the input, output and error locations for the request's port through the location DAO.
 * As a side effect, it recreates the staging directory when that directory is missing.
 */
package com.dalveza.service.validation;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.exception.LocationDoesNotExistException;
import com.dalveza.service.PropertiesUtility;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class ActivationValidator implements ActivationValidatorInterface {

	@Inject private LocationDaoInterface locationDao;
	@Inject private PropertiesUtility properties;

    private static final Logger LOGGER = Logger.getLogger(ActivationValidator.class);

	public ActivationValidator() {
		super();
	}

	@Override
	public String validateDocument(InstanceActivationRequest document) {
		StringBuilder errorBuilder = new StringBuilder();
		// The checks do not stop at the first failure, so one call can report a missing name, a
		// missing input folder and a missing document together.
		if ((document.getName() == null) || document.getName().isEmpty()) {
			errorBuilder.append("The document name does not exist.  Please provide a document name and try again.");
		}
		if (!new File(document.getInputPath()).exists()) {
			errorBuilder.append("The input location does not exist. ");
			errorBuilder.append("Please update the input location or create a folder here: ");
			errorBuilder.append(document.getInputPath());
			errorBuilder.append("  ");
		}
		// The document is expected at the input path, then the relative document path, then the
		// name; for input "/in", document path "sub" and name "a.indd" with a '/' separator this
		// gives "/in/sub/a.indd".
		String documentPath = document.getInputPath() + File.separator +
				document.getDocumentPath() + File.separator + document.getName();
		if (!new File(documentPath).exists()) {
			errorBuilder.append("The document could not be located here: ");
			errorBuilder.append(documentPath);
			errorBuilder.append(" Please ensure that it is in place and try again.");
		}
		return errorBuilder.toString();
	}

	@Override
	public String areLocationsValid(InstanceActivationRequest document) {
		StringBuilder errorBuilder = new StringBuilder();
		String inputPath = document.getInputPath();
		int port = document.getPort();
		try {
			// A path that is not a stored location throws. The handler below turns that into a
			// message naming the value passed in and, if one exists, the input location configured
			// for the same port.
			Location inputLocation = locationDao.findLocationByPath(inputPath);
			LOGGER.debug("input location for this request:  " + inputLocation.getLocationPath());
			File inputLocationDir = new File(inputLocation.getLocationPath());
			if (!inputLocationDir.exists()) {
				errorBuilder.append("  The input location has been deleted.");
			}
		}
		catch (LocationDoesNotExistException ldne) {
			errorBuilder.append("Input location passed in was invalid.  Value passed in:  ");
			errorBuilder.append(inputPath);
			try {
				Location realInputLocation = locationDao.findLocationByTypeAndPort(LocationType.INPUT, port);
				errorBuilder.append("  Input location configured:  ");
				errorBuilder.append(realInputLocation.getLocationPath());
			}
			catch (LocationDoesNotExistException e) {
				// Nothing configured.  Done.
			}
		}
		try {
			// Output and error locations are found by type and port rather than by path, so a
			// missing record and a deleted directory produce different messages.
			Location outputLocation = locationDao.findLocationByTypeAndPort(LocationType.OUTPUT, port);
			File outputLocationFile = new File(outputLocation.getLocationPath());
			if (!outputLocationFile.exists()) {
				errorBuilder.append("  Output location has been deleted.  ");
				errorBuilder.append(outputLocation.getLocationPath());
			}
		}
		catch (LocationDoesNotExistException e) {
			errorBuilder.append("Output location has not been configured.");
		}
		try {
			Location errorLocation = locationDao.findLocationByTypeAndPort(LocationType.ERROR, port);
			File errorLocationFile = new File(errorLocation.getLocationPath());
			if (!errorLocationFile.exists()) {
				errorBuilder.append("  Error location is not available.  ");
				errorBuilder.append(errorLocation.getLocationPath());
			}
		}
		catch (LocationDoesNotExistException e) {
			errorBuilder.append("Error location has not been configured.");
		}
		// Only a failed recreation is reported; a staging directory that was missing but could be
		// created adds nothing to the result, only an error log entry.
		String staging = properties.getStagingDir();
		File stagingDir = new File(staging);
		if (!stagingDir.exists()) {
			LOGGER.error("staging directory was deleted.  Re-adding it now.");

			try {
				FileUtils.forceMkdir(stagingDir);
			}
			catch (IOException e) {
				LOGGER.error("Unable to recreate the staging directory.");
				errorBuilder.append("  Staging directory was deleted and we are unable to recreate it.  ");
				errorBuilder.append(e);
			}
		}
		return errorBuilder.toString();
	}


}
