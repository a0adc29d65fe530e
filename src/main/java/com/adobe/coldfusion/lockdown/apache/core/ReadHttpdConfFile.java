package com.adobe.coldfusion.lockdown.apache.core;

import com.adobe.utils.IALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to read,write,append the content of a file between the specified start and end strings.
 *
 */
public class ReadHttpdConfFile {
	/**
	 * Method to read the content of the file in chunks.
	 * @param pathToRead absolute path of the httpd.conf file.
	 * @param textToCheckStart line string which needs to be checked for start.
	 * @param textToCheckEnd line string which needs to be checked for end.
	 * @return the chunk of httpd conf file between the specified start and end keyword
	 */
	public String readHttpdConfFileInChunks(String pathToRead,String textToCheckStart,String textToCheckEnd){
		try {
			File file = new File(pathToRead);
		    FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    StringBuffer stringBuffer = new StringBuffer();
		    String line;
		    int flag_startReading=0;
		    while ((line = bufferedReader.readLine()) != null) {
		    	
		    	// The start test is a substring match that includes commented lines. The end line
		    	// must equal textToCheckEnd exactly, so indentation stops it matching. Both the
		    	// start line and the end line are part of the returned chunk.
		    	if(line.contains(textToCheckStart)){
		    		flag_startReading =1;
		    	}
		    	else if(line.contentEquals(textToCheckEnd) && flag_startReading==1){
		    		stringBuffer.append(line);
			        stringBuffer.append(System.getProperty("line.separator"));
		    		return stringBuffer.toString();
		    	}
		    	if(flag_startReading==1){
			        stringBuffer.append(line);
			        stringBuffer.append(System.getProperty("line.separator"));
		    	}
		    }
		    fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also returned when a start line is found but no end line follows it; the partial chunk
		// is dropped.
		return "NA";
	}
	
	/**
	 * Method to read the full content and return String.
	 * @param pathToRead absolute path of the httpd.conf file.
	 * @return String containing content of the file, or "NA" if it could not be read
	 */
	public String readHttpdConfFileInFull(String pathToRead){
		try {
			File file = new File(pathToRead);
		    FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    StringBuffer stringBuffer = new StringBuffer();
		    String line;
		    while ((line = bufferedReader.readLine()) != null) {
		        stringBuffer.append(line);
		        stringBuffer.append(System.getProperty("line.separator"));
		    }
		    fileReader.close();
		    // Lines are joined with the platform line separator, so a file that ended without one
		    // gains it.
		    return stringBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";
	}
	
	/**
	 * Method to read the content of the file
	 * @param pathToRead absolute path of the file
	 * @param textToCheck the string to be checked in every line.
	 * @return content of a line of file if textToCheck is found in that line
	 */
	public String readHttpdConfFile(String pathToRead,String textToCheck){
		try {
			File file = new File(pathToRead);
		    FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    String line;
		    while ((line = bufferedReader.readLine()) != null) {
		    	// Returns the first line containing textToCheck, whether commented or not.
		    	if(line.contains(textToCheck)){
		    		return line;
		    	}
		    }
		    fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";
	}
	/**
	 * Method to change the attribute of any line of a file.
	 * @param fileToRead absolute path of httpd.conf
	 * @param attributeToChange string to change/match
	 * @param newValue the new string to replace the old one.
	 * @return value denoting the success of failure of changing httpdconf file.
	 */
	public boolean changeHttpdFile(String fileToRead,String attributeToChange,String newValue){
		try {
			BufferedReader file = new BufferedReader(new FileReader(fileToRead));
			String line;
		    StringBuffer inputBuffer = new StringBuffer();
		    while ((line = file.readLine()) != null) {
		        inputBuffer.append(line);
		        inputBuffer.append(System.getProperty("line.separator"));
		    }
		    String inputStr = inputBuffer.toString();
		    // String.replace is literal, not a regex, and changes every occurrence in the file.
		    inputStr = inputStr.replace(attributeToChange, newValue);
		    file.close();
		    
		    FileOutputStream fileOut = new FileOutputStream(fileToRead);
		    // The file is rewritten in the platform default charset. Every line ending becomes the
		    // platform separator, and a trailing one is added.
		    fileOut.write(inputStr.getBytes());
		    fileOut.close();
		    return true;
			
		} catch (Exception e) {
			IALog.log(Constants.READHTTPDCONFFILE_FAIL);
		}
		return false;
	}
	
	/**
	 * Method to check the content of a httpd.conf file
	 * @param filePath absolute path of httpd.conf
	 * @param stringToCheck string to check
	 * @param attributeToCheck attribute corresponding to the value.
	 * @return boolean value denoting success or failure of this method.
	 */
	public boolean checkHttpdConfFile(String filePath,String stringToCheck,String attributeToCheck){

		try {
			File file = new File(filePath);
		    FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    String line;
		    while ((line = bufferedReader.readLine()) != null) {
		    	// Both strings must occur on the same line, in any order or position; a
		    	// commented-out line counts.
		    	if(line.contains(attributeToCheck)&&line.contains(stringToCheck)){
		    		return true;
		    	}
		    }
		    fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	/**
	 * Method to write to any file given the filepath and content of the file.
	 * @param filePath absolute path of the file to write.
	 * @param contentToWrite content which replaces the file's content.
	 * @return true if the file exists afterwards, false otherwise.
	 */
	public boolean writeToFile(String filePath,String contentToWrite){
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			out.write(contentToWrite.getBytes());
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(new File(filePath).exists()){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Method to append the content into httpd.conf file.
	 * @param filePath absolute path of httpd.conf file.
	 * @param dataToAppend String content which is to be appended at the end of the file.
	 * @return false if the file could not be closed, true otherwise.
	 */
	public boolean appendHttpdConf(String filePath,String dataToAppend){
		
		BufferedWriter bw = null;
		FileWriter fw = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opened in append mode. dataToAppend is written unchanged, so any separating newline
			// must be part of it.
			fw = new FileWriter(file.getAbsoluteFile(), true);
			bw = new BufferedWriter(fw);
			bw.write(dataToAppend);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (bw != null) {
				bw.close();
				}
				if (fw != null) {
				fw.close();
				}
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}
		 }
	}
	
	/**
	 * Method to read the content of the file in chunks. 
	 * This one also supports two alternate startstring passed.
	 * @param pathToRead absolute path of the httpd.conf file.
	 * @param textToCheckStart line string which needs to be checked for start.
	 * @param alternateTextToCheckStart alternate line string which needs to be checked for start.
	 * @param textToCheckEnd line string which needs to be checked for end.
	 * @return the chunk of httpd conf file between the specified start and end keyword
	 */
	public String readHttpdConfFileInChunksWithAlternate(String pathToRead,String textToCheckStart,String alternateTextToCheckStart,String textToCheckEnd){
		try {
			File file = new File(pathToRead);
		    FileReader fileReader = new FileReader(file);
		    BufferedReader bufferedReader = new BufferedReader(fileReader);
		    StringBuffer stringBuffer = new StringBuffer();
		    String line;
		    int flag_startReading=0;
		    while ((line = bufferedReader.readLine()) != null) {
		    	
		    	// Comparisons are case-insensitive on trimmed text, and an empty start string
		    	// matches every line. A commented line that matches a start or end string is
		    	// skipped, but other comment lines inside a chunk are kept. Returned lines are
		    	// lower-cased and trimmed.
		    	if(line.toLowerCase().trim().contains(textToCheckStart.toLowerCase().trim())){
		    		if(line.trim().startsWith("#")){
		    			continue;
		    		}
		    		else{
		    			flag_startReading =1;
		    		}
		    	}
		    	else if(line.toLowerCase().trim().contains(alternateTextToCheckStart.toLowerCase().trim())){
		    		if(line.trim().startsWith("#")){
		    			continue;
		    		}
		    		else{
		    			flag_startReading =1;
		    		}
		    	}
		    	else if(line.toLowerCase().trim().contentEquals(textToCheckEnd.toLowerCase().trim())){
		    		if(line.trim().startsWith("#")){
		    			continue;
		    		}
		    		else if(flag_startReading==1){
			    		stringBuffer.append(line.toLowerCase().trim());
				        stringBuffer.append(System.getProperty("line.separator"));
			    		fileReader.close();
		    			bufferedReader.close();
			    		return stringBuffer.toString();
		    		}
		    		
		    	}
		    	if(flag_startReading==1){
			        stringBuffer.append(line.toLowerCase().trim());
			        stringBuffer.append(System.getProperty("line.separator"));
		    	}
		    }
		    fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "NA";
	}

	/**
	 * Method to append content into httpd.conf file in a specific location of the file.
	 * @param filePath absolute path of httpd.conf file.
	 * @param dataToCheck string after whose line the content is inserted.
	 * @param alternateDataToCheck alternate string after whose line the content is inserted.
	 * @param dataToAppend content to insert.
	 * @return always false.
	 */
	public boolean appendHttpdConfSpecificPosition(String filePath,String dataToCheck,String alternateDataToCheck,String dataToAppend){
		try {
			BufferedReader file = new BufferedReader(new FileReader(filePath));
			String line;
		    StringBuffer inputBuffer = new StringBuffer();
		    int flag = 0;
		    while ((line = file.readLine()) != null) {
		    	// Case-insensitive substring test on trimmed text. The data is inserted after
		    	// every matching line, not only the first, and an empty dataToCheck matches every
		    	// line.
		    	if(line.toLowerCase().trim().contains(dataToCheck.toLowerCase().trim())){
		    		flag = 1;
		    	}
		    	else if(line.toLowerCase().trim().contains(alternateDataToCheck.toLowerCase().trim())){
		    		flag = 1;
		    	}
		    	inputBuffer.append(line);
		        inputBuffer.append(System.getProperty("line.separator"));
		        if(flag==1){
		        	inputBuffer.append(dataToAppend);
		        	inputBuffer.append(System.getProperty("line.separator"));
		        	flag =0;
		        }
		    }
		    String inputStr = inputBuffer.toString();
		    file.close();
		    
		    FileOutputStream fileOut = new FileOutputStream(filePath);
		    fileOut.write(inputStr.getBytes());
		    fileOut.close();
		    
		} catch (IOException e) {
			
		}
		return false;
	}
	/**
	 * Method to replace the first occurrence of an attribute, or of its alternate form, in a file.
	 * Matching lines are lower-cased and trimmed before the replacement.
	 */
	public boolean changeHttpdFileWithAlternate(String fileToRead, String attributeToChange,
			String alternateAttributeToChange, String newValue) {
		// Any exception ends in false.
		try {
			BufferedReader file = new BufferedReader(new FileReader(fileToRead));
			String line;
		    StringBuffer inputBuffer = new StringBuffer();
		    int flag = 0;
		    while ((line = file.readLine()) != null) {
		    	// The test runs both ways: a line matches if it contains the attribute or is
		    	// contained in it; a blank or whitespace-only line never matches. Matching lines
		    	// are lower-cased and trimmed so that the lower-cased value below can be found in
		    	// them.
		    	if(!line.trim().isEmpty() && (attributeToChange.toLowerCase().trim().contains(line.toLowerCase().trim())||line.toLowerCase().trim().contains(attributeToChange.toLowerCase().trim()))){
		    		flag = 1;
		    		inputBuffer.append(line.toLowerCase().trim());
		    		inputBuffer.append(System.getProperty("line.separator"));
		    	}
		    	else if(!line.trim().isEmpty() && (alternateAttributeToChange.toLowerCase().trim().contains(line.toLowerCase().trim())||line.toLowerCase().trim().contains(alternateAttributeToChange.toLowerCase().trim()))){
		    		flag=2;
		    		inputBuffer.append(line.toLowerCase().trim());
		    		inputBuffer.append(System.getProperty("line.separator"));
		    	}
		    	else{
				    inputBuffer.append(line);
				    inputBuffer.append(System.getProperty("line.separator"));
		    	}
		    }
		    String inputStr = inputBuffer.toString();
		    String valueToChange = "";
		    // flag keeps the kind of the last matching line. Any value other than 1, including no
		    // match at all, selects the alternate.
		    if(flag ==1){
		    	valueToChange = attributeToChange.toLowerCase().trim();
		    }
		    else{
		    	valueToChange = alternateAttributeToChange.toLowerCase().trim();
		    }
		    // valueToChange and newValue are quoted, so both are taken literally. Only the first
		    // match in the whole file changes.
		    inputStr = inputStr.replaceFirst(Pattern.quote(valueToChange), Matcher.quoteReplacement(newValue));
		    file.close();
		    
		    FileOutputStream fileOut = new FileOutputStream(fileToRead);
		    fileOut.write(inputStr.getBytes());
		    fileOut.close();
		    return true;
			
		} catch (Exception e) {
		}
		return false;
	}
}
