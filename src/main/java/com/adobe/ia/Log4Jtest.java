/*
 * Sets the logfile.name system property, creates a Log4j logger for this class and logs one info
 * message.
 */
package com.adobe.ia;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Log4Jtest {

	public static void main(String[] args) {
		System.setProperty("logfile.name", "C:\\log4j.log");
		final Logger logger = LogManager.getLogger(Log4Jtest.class);
		logger.info("Sup");
	}
}
