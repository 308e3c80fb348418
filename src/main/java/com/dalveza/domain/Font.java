/*
 * JPA entity for one row of the FONT table, holding a font's identifiers, platform and up to two
 * file names, each with its encoding, plus the folder they sit in. Enums are stored by constant
 * name, and the id is assigned by the database.
 */
package com.dalveza.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A single font entry in the Font database
 */
@Entity
@Table(name = "FONT")
public class Font extends BaseFont implements Serializable {

	/**
	 * IDENTITY leaves fontId null until the row is inserted, so a null id marks an unsaved font.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long fontId;

	/**
	 * Changing this value makes previously serialized Font objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public enum Platform {
		MAC, WIN, XPLATFORM;
	}

	private Long fontSenseId;

	private String postScriptName;

	/**
	 * Stored as the constant's name, so renaming MAC, WIN or XPLATFORM breaks reading existing
	 * rows while reordering them does not.
	 */
	@Enumerated(EnumType.STRING)
	private Platform platform;

	/**
	 * FILENAME1 pairs with ENCODING1 and FILENAME2 with ENCODING2.
	 */
	@Column(name = "FILENAME1")
	private String fileName;

	@Column(name = "FILENAME2")
	private String secondFileName;

	/**
	 * The lowercase constant names are the exact strings written to ENCODING1 and ENCODING2.
	 */
	public enum Encoding {
		applesingle, base64;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "ENCODING1")
	private Encoding encoding;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENCODING2")
	private Encoding secondFileEncoding;

	@Column(name = "FONTPATH")
	private String folder;

	@Override
	public Long getFontSenseId() {
		return fontSenseId;
	}

	@Override
	public void setFontSenseId(Long fontSenseId) {
		this.fontSenseId = fontSenseId;
	}

	@Override
	public String getPostScriptName() {
		return postScriptName;
	}

	@Override
	public void setPostScriptName(String postScriptName) {
		this.postScriptName = postScriptName;
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSecondFileName() {
		return secondFileName;
	}

	public void setSecondFileName(String secondFileName) {
		this.secondFileName = secondFileName;
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public void setEncoding(Encoding encoding) {
		this.encoding = encoding;
	}

	public Encoding getSecondFileEncoding() {
		return secondFileEncoding;
	}

	public void setSecondFileEncoding(Encoding secondFileEncoding) {
		this.secondFileEncoding = secondFileEncoding;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public Long getFontId() {
		return fontId;
	}

	public void setFontId(Long fontId) {
		this.fontId = fontId;
	}



}
