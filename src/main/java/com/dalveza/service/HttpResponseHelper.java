/*
 * Saves an uploaded zipped font from a multipart request into the default staging directory as
 * <id>.zip. It reports the outcome as an AcquireFontResponse. The public method reads the whole
 * part into memory, then hands the bytes to a private writer that returns a Boolean instead of
 * throwing. Every failure path returns a response built from a message string; only a completed
 * write yields one with success set to TRUE.
 */
package com.dalveza.service;

import com.dalveza.domain.TO.AcquireFontResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class HttpResponseHelper implements HttpResponseHelperInterface
{
	private static final Logger LOGGER = Logger.getLogger(HttpResponseHelper.class);

	@Inject
	PropertiesUtility propertiesUtility;
	
	/**
	 * @see com.dalveza.service.HttpResponseHelperInterface#downloadZippedFontFile(Part, Long)
	 */
	@Override
    public AcquireFontResponse downloadZippedFontFile(Part input, Long fontSenseId)
    {
        try
        {
            // getInputStream can throw IOException, which the outer catch turns into a failure
            // response.
            InputStream is = input.getInputStream();
            byte[] bytes;
			// The stream is closed whether or not reading succeeds.
			try (is)
			{
				// The full upload is buffered before any file is opened, so a failed read never
				// creates or touches the zip.
				bytes = IOUtils.toByteArray(is);
			} 
			catch (IOException e) 
			{
				LOGGER.warn("Failed to get zipped font file from request, fileName is: " + fontSenseId);
				return new AcquireFontResponse("FAILED to load font for fontSenseId: " + fontSenseId);
			}
            
            // e.g. id 42 becomes <jboss home>/standalone/staging/42.zip on non-Windows hosts; an
            // existing file of that name is replaced.
            String outputFilePath = propertiesUtility.getDefaultStagingDir() + 
            		File.separator + 
            		fontSenseId + 
            		".zip";
            		
            Boolean success = writeZippedFontFileToStagingDir(bytes, outputFilePath);
            
            if(!success)
            {
            	return new AcquireFontResponse("FAILED to write zipped font file to staging directory: " + fontSenseId);
            }
        }
        catch (IOException e)
        {
        	return new AcquireFontResponse("FAILED to load font to FontLink Connector."+e);
        }
        
        // Reached only when reading and writing both succeeded.
        AcquireFontResponse response = new AcquireFontResponse();
        response.setSuccess(Boolean.TRUE);
        
        return response;
    }

	/**
	 * Writes a file located in the staging directory from the given bytes.
	 * 
	 * @param content - byte representation of the content we need to write to file.
	 * @param filePath - the absolute filepath of the file we need to write to.
	 * @throws IOException
	 */
	private Boolean writeZippedFontFileToStagingDir(byte[] content, String filePath) throws IOException
	{
		File file = new File(filePath);
		Boolean success = Boolean.FALSE;
		try 
		{
			// Opening the stream creates the file, or truncates an existing one, before the exists
			// check runs.
			try (FileOutputStream fop = new FileOutputStream(file))
			{
				if (!file.exists())
				{
					success = file.createNewFile();
				}
				else
				{
					success = Boolean.TRUE;
				}
	
				// The bytes are written in one call and flushed before the stream closes.
				fop.write(content);
				fop.flush();
			}
		} 
		catch (IOException e) 
		{
			LOGGER.warn("Failed to write zipped font file: "+filePath);
			// Open and write failures are logged and reported as FALSE instead of propagating.
			return Boolean.FALSE;
		}

		return success;
	}
}
