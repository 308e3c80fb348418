/*
 * Turns files found in input locations into document activation calls sent through the outgoing
 * message helper. handleFile finds the instance that owns the input location, copies its id into
 * the request and sends it to that instance's widget address and port. handleFileInPlace instead
 * sends an in-place request naming an orchestrator given as "ip:port" text. Each failed
 * precondition is returned as a response carrying only an error message and is logged at info
 * level rather than thrown.
 */
package com.dalveza.service.watcher;

import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.Instance;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InitialInPlaceActivationRequest;
import com.dalveza.domain.TO.InitialInstanceActivationRequest;
import com.dalveza.exception.LocationDoesNotExistException;
import com.dalveza.service.OutgoingMessageHelper;

import java.io.File;
import java.nio.file.Path;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class IncomingFileHandler implements IncomingFileHandlerInterface{
    private Logger LOGGER = Logger.getLogger(IncomingFileHandler.class);

    @Inject private OutgoingMessageHelper messageHelper;
    @Inject private LocationDaoInterface locationDao;

    public IncomingFileHandler(){
    }

    @Override
    public DocumentActivationResponse handleFile(File file, Path inputPath) {
		InitialInstanceActivationRequest documentActivationRequest;
        String inputPathString = inputPath.toString();

		documentActivationRequest = new InitialInstanceActivationRequest();
		documentActivationRequest.setName(file.getName());
        // The relative path is computed before the instance lookup and assumes the file lies under
        // the input path; see getDocumentPath.
        documentActivationRequest.setDocumentPath(getDocumentPath(inputPathString, file));
		documentActivationRequest.setInputPath(inputPathString);

        DocumentActivationResponse response = new DocumentActivationResponse();

        Instance instance;
        try {
             // A lookup failure ends the method early; the returned response carries the exception
             // text in its message and no activation is attempted.
             instance = locationDao.findIdsInstanceForInputLocationPath(inputPathString);
        }
        catch (LocationDoesNotExistException e) {
            String errMsg = "Location does not exist: " + e;
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }

        // The checks run in this order because each reads an object the previous one proved
        // non-null: the instance, then its widget, then the widget's address and the instance's
        // port.
        if(instance == null || instance.getWidget() == null){
            String errMsg = "Failed to retrieve instance data from Connector: instance: " + instance;
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }

        if(instance.getWidget().getIpAddress() == null || instance.getPort() == null){
            String errMsg = "Failed to retrieve instance data from Connector ip address: " +  instance.getWidget().getIpAddress() + ", port: " + instance.getPort();
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }

        documentActivationRequest.setIdsInstanceId(instance.getInstanceId());
        // On success the response is the one returned by the message helper, which replaces the
        // empty one built above.
        response = messageHelper.activateDocument(documentActivationRequest, instance.getWidget().getIpAddress(), instance.getPort());

        return response;
    }

    /**
     * Requests in-place activation of the file at filePath through the orchestrator
     * given as "ip:port".
     * @param filePath
     * @param orchestratorAddress
     * @return the activation response, or a response carrying an error message
     */
    @Override
    public DocumentActivationResponse handleFileInPlace(Path filePath, String orchestratorAddress){
        DocumentActivationResponse response = new DocumentActivationResponse();
        if(null == filePath || filePath.toString().isEmpty()){
            String errMsg = "Value for filePath is required but was not found.";
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }
        // Missing paths and directories are both rejected here, so only an existing regular file
        // is sent.
        if(false == filePath.toFile().exists() || false == filePath.toFile().isFile()){
            String errMsg = "File not found at path : " + filePath;
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }
        // The address must look like "ip:port", with a port. Only the first two ':'-separated
        // parts are used.
        if(orchestratorAddress.split(":").length > 1){
            // For "orchestrator:9000" this gives ip "orchestrator" and port "9000"; for ":9000"
            // the ip is empty but the request is still sent.
            String[] orchestratorAddressArray = orchestratorAddress.split(":");
            String orchestratorIp = orchestratorAddressArray[0];
            String orchestratorPort = orchestratorAddressArray[1];
            //All good, send response
            InitialInPlaceActivationRequest inPlaceDocumentActivationRequest = new InitialInPlaceActivationRequest();
            // The request names the file by its parent directory and file name rather than by the
            // full path used for the check above.
            inPlaceDocumentActivationRequest.setInputPath(filePath.getParent().toString());
            inPlaceDocumentActivationRequest.setName(filePath.getFileName().toString());
            // The widget port is a fixed literal and is not taken from the orchestrator address.
            inPlaceDocumentActivationRequest.setWidgetPort("8486");
            inPlaceDocumentActivationRequest.setOrchestratorIp(orchestratorIp);
            inPlaceDocumentActivationRequest.setOrchestratorPort(orchestratorPort);
            response = messageHelper.activateDocumentInPlace(inPlaceDocumentActivationRequest);
        }
        else {
            String errMsg = "Incorrectly formatted orchestrator address: " + orchestratorAddress;
            response.setMessage(errMsg);
            LOGGER.info(errMsg);
            return response;
        }
        return response;
    }

    /**
     * calculate the document path relative to the input location:
     * input location: [input-location]
     * 1- [input-location]/filename.indd = ""
     * 2- [input-location]/sub-location1/filename.indd = "sub-location1"
     * ... etc
     *
     * @param inputPath
     * @param file
     * @return
     */
    protected String getDocumentPath(String inputPath, File file){
        int inputPathLen = inputPath.length();
        // Worked example: input path "/in" (length 3) and file "/in/sub/a.indd" give "sub/a.indd".
        // The +1 skips the separator after the input path, so the input path must be a prefix of
        // the file's absolute path and have no trailing separator.
        String pathWithoutInput = file.getAbsolutePath().substring(inputPathLen + 1);
        String fileName = FilenameUtils.getName(pathWithoutInput);
        int fileNameLen = fileName.length();
        String docPath;
        if(fileNameLen == pathWithoutInput.length()) {
            docPath = "";
        }
        else {
            // Continuing the example, "a.indd" has length 6 and the remainder has length 10, so
            // stop is 10 - 7 = 3 and the result is "sub", which drops the separator before the
            // name.
            int stop = pathWithoutInput.length() - (fileNameLen + 1);
            docPath = pathWithoutInput.substring(0, stop);
        }
        return docPath;
    }

}
