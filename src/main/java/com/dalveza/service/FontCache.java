/*
 * Looks up a font's cached metadata on disk by its numeric id. The id maps to a folder under the
 * default font cache directory. If that folder exists, a Java properties file named after the id
 * inside it is read, and its values are copied onto a new Font. A missing folder yields null. A
 * missing or unreadable properties file still yields a Font holding only its folder and id. The
 * public key constants name the entries the reader expects in that file.
 */
package com.dalveza.service;

import com.dalveza.domain.Font;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class FontCache
{
	@Inject
	PropertiesUtility propertiesUtility;

	private static final Logger LOGGER = Logger.getLogger(FontCache.class);


	/**
	 * The properties file name is the id plus this suffix, e.g. 42 gives 42.properties.
	 */
	public static final String PROPERTIES_FILENAME_POSTFIX = ".properties";
	public static final String FONTSENSE_KEY = "fontsense_id";
	public static final String POSTSCRIPT_NAME_KEY = "postscript_name";
	public static final String PLATFORM_KEY = "platform";

	// used to access fonts/file, can be null
	public static final String FILE_NAME_KEY = "desired_file_name";
	public static final String FILE_NAME_2_KEY = "desired_file_name_2";

	// can be null
	public static final String ENCODING_KEY = "encoding";
	public static final String ENCODING_2_KEY = "encoding_2";

	/**
	 * Finds a Font in cache, if it exists.
	 * 
	 * @param fontSenseId The ID of the font to look for.
	 * @return The described font, if it exists, or null if it does not.
	 */
	public Font getFontByFontSenseId(Long fontSenseId) 
	{
		// Uses the default cache dir under jboss home, not the database-configured one from
		// getFontCacheDir; the id itself is the folder name.
		String fontPath = propertiesUtility.getDefaultFontCacheDir() + File.separator + fontSenseId;
		File foundFont = new File(fontPath);

		// Folder and id are set before the existence check so loadFontProperties can locate the
		// properties file from them.
		Font font = new Font();

		font.setFolder(fontPath);
		font.setFontSenseId(fontSenseId);

		// if it exists, parse properties file and return it
		if (foundFont.exists()) 
		{
			return loadFontProperties(font);	
		}
		// if not, it was not found
		else 
		{			
			// Callers must handle null; no exception signals a missing font.
			return null;
		}
	}

	/**
	 * Attempts to load properties for specified font and keeps what it finds
	 * for properies that can be maps to the correct data fields
	 *
	 * @param font The font to load properties for.
	 *
	 * @return The provided font with updated properties.
	 */
	private Font loadFontProperties(Font font)
	{
		// loads properties file, and sets data in given Font object
		File propertiesFile = new File(font.getFolder(), font.getFontSenseId() + PROPERTIES_FILENAME_POSTFIX);
		// e.g. folder .../fonts/42 with id 42 resolves to .../fonts/42/42.properties.
		Properties fontProperty = new Properties();
		// try-with-resources closes the stream on both success and failure.
		try (InputStream input = new FileInputStream(propertiesFile))
		{
			fontProperty.load(input);
			String fontSenseId = fontProperty.getProperty(FONTSENSE_KEY);
			// The file's id overwrites the one taken from the folder name; a missing key makes
			// Long.valueOf throw NumberFormatException, which neither catch below handles.
			font.setFontSenseId(Long.valueOf(fontSenseId));

			String postScriptName = fontProperty.getProperty(POSTSCRIPT_NAME_KEY);
			font.setPostScriptName(postScriptName);

			String platform = fontProperty.getProperty(PLATFORM_KEY);
			// Unlike the encodings, platform has no null check before valueOf.
			font.setPlatform(Font.Platform.valueOf(platform));

			String fileName = fontProperty.getProperty(FILE_NAME_KEY);
			font.setFileName(fileName);

			String encoding = fontProperty.getProperty(ENCODING_KEY);

			// Encoding is optional; when the key is absent the Font's encoding is left untouched.
			if (encoding != null)
			{
				font.setEncoding(Font.Encoding.valueOf(encoding));
			}

			String secondFileName = fontProperty.getProperty(FILE_NAME_2_KEY);
			// Stored as-is, so it is null when the file has no second entry.
			font.setSecondFileName(secondFileName);

			String secondFileEncoding = fontProperty.getProperty(ENCODING_2_KEY);

			if (secondFileEncoding != null)
			{
				font.setSecondFileEncoding(Font.Encoding.valueOf(secondFileEncoding));
			}
		}
		catch (FileNotFoundException e)
		{
			// font is fine, but file can not be found, ignore exception, but log
			LOGGER.error("Missing properties file: " + propertiesFile.toString());
		}
		catch (IOException e)
		{
			LOGGER.error("Could not read properties file: " + propertiesFile.toString());
		}

		// Returned even after a logged read failure, so a non-null result does not prove the
		// properties were loaded.
		return font;			
	}


}
