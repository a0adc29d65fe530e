/*
 * Loads and saves the lockdown's Properties files. A change is made by loading the whole file,
 * setting keys and writing it back, and readPropertiesFile reloads the file for each key it reads.
 * Comments in a file are not kept across such a rewrite.
 */
package com.adobe.coldfusion.lockdown.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the lockdown settings files (oldconfig.xml, config_coldfusion.xml, ...). Despite
 * the .xml names they are java.util.Properties text files, which other classes also load and store
 * directly.
 */
public class ReadWritePropertiesFile {

	/**
	 * Loads the file as UTF-8. A missing or unreadable file gives an empty object.
	 */
	public Properties createPropertiesObject(String filePath) {
		Properties props = new Properties();
		File file = new File(filePath);
		if (file.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				props.load(new InputStreamReader(is, "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return props;
	}

	/**
	 * Replaces the whole file. Storing to a byte stream escapes non-ASCII characters as \\uXXXX, so
	 * the file reads the same whether a reader loads it as UTF-8 or as ISO-8859-1. Returns false
	 * when the file can't be written.
	 */
	public boolean writePropertiesFile(Properties props, String filePath) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
			// store writes a "#Used Settings" line and a timestamp line first; the entries follow
			// in no fixed order.
			props.store(os, "Used Settings");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Returns the value stored under exactly this key, or "NA" when the key or the file is missing.
	 */
	public String readPropertiesFile(String key, String filePath) {
		// A key present with an empty value gives "", not "NA".
		return createPropertiesObject(filePath).getProperty(key, "NA");
	}
}
