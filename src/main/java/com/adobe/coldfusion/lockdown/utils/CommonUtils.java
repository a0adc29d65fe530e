/*
 * Static helpers for the lockdown flow. One reads site names from an XML file. One runs the
 * hostname command and returns its output. One merges the two summary maps held in StaticVars and
 * writes passed, then failed, state messages to the summary log, which it opens first through
 * IALog.initSummaryFile.
 */
package com.adobe.coldfusion.lockdown.utils;

import com.adobe.coldfusion.lockdown.core.State;
import com.adobe.ia.action.Constants;
import com.adobe.ia.action.StaticVars;
import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CommonUtils {

	/**
	 * Names come back in document order. A SITE element without a SITE.NAME attribute adds an
	 * empty string. On any parse or I/O failure the stack trace is printed and the names gathered
	 * so far, possibly none, are returned rather than null.
	 */
	public static ArrayList<String> getAllWebsites(String websiteXmlLocation) {
		ArrayList<String> websiteNames = new ArrayList<String>();
		try {
			File fXmlFile = new File(websiteXmlLocation);
			DocumentBuilderFactory dbFactory = XMLUtils.createSecureDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();
	
			NodeList nList = doc.getElementsByTagName("SITE");
	
			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					websiteNames.add(eElement.getAttribute("SITE.NAME"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return websiteNames;

	}

	/**
	 * Returns an empty string if the command cannot be started or read. The process exit status is
	 * not checked.
	 */
	public static String getHostName() {
		String[] commands = { "hostname" };
		String returnValue = "";
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec(commands);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			StringBuilder output = new StringBuilder();
			while ((line = stdInput.readLine()) != null) {
  				// Output lines are joined with the platform line separator, so a successful
  				// result has no trailing separator.
  				if (output.length() > 0) {
  					output.append(System.getProperty("line.separator"));
  				}
				output.append(line);
			}
			returnValue = output.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Logs the messages of the passed and failed lockdown states to the summary file.
	 */
	public static void sendStateLogsToFile(String fileName) {

		IALog.initSummaryFile();
		HashMap<String, String> stateMap = null;

		LinkedHashMap<State, HashMap<String, String>> summaryReport = new LinkedHashMap<State, HashMap<String, String>>();
		
		// The IIS entries go in first. If a State appears in both maps, the second putAll replaces
		// its value but keeps the key's original position in the LinkedHashMap.
		if (StaticVars.summaryReportMapIIS != null)
			summaryReport.putAll(StaticVars.summaryReportMapIIS);
		if (StaticVars.summaryReportMap != null)
			summaryReport.putAll(StaticVars.summaryReportMap);

		if (summaryReport != null) {
			ArrayList<String> passedList = new ArrayList<String>();
			ArrayList<String> failedList = new ArrayList<String>();
			for (Map.Entry<State, HashMap<String, String>> entry : summaryReport.entrySet()) {

				stateMap = summaryReport.get(entry.getKey());
				// Entries without a "status" key appear in neither list. Any status other than
				// exactly "true", such as "TRUE" or "false", counts as failed.
				if (stateMap.containsKey("status")) {
					if (stateMap.get("status").contentEquals(new String("true"))) {
						passedList.add(stateMap.get("message"));
					} else {
						failedList.add(stateMap.get("message"));
					}
				}
			}

			// Each section is written only when it has messages, and each ends with a blank line.
			if (!passedList.isEmpty()) {
				IALog.info(Constants.PASSED_TEST_CASES);
				IALog.info("*****************************************************");
				for (String message : passedList) {
					IALog.info(message);
				}
				IALog.info("");
			}

			if (!failedList.isEmpty()) {
				IALog.info(Constants.FAILED_TEST_CASES);
				IALog.info("*****************************************************");
				for (String message : failedList) {
					IALog.info(message);
				}
				IALog.info("");
			}
		}
	}

}
