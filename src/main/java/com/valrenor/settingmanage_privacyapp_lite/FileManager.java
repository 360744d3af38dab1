/*
 * Backs up and restores text messages and call records as files in a folder on external storage,
 * whose name comes from a string resource with some punctuation removed. Messages travel as
 * seven-element string arrays in this order: id, thread id, address, date, type, body and person
 * name. createMsgXmlFile writes them to a timestamped XML file and a matching readable text file,
 * and importMsgXmlFile reads such an XML file back into the same arrays. Calls go to a single
 * Call_Logs.txt, and new entries are put before the older ones. To do that the log is copied
 * aside, deleted, rewritten with the new entries, and the copy is appended after them. The label
 * fields, loaded once in the constructor, start each line of the text output.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileManager {
	
	/**
	 * Localized labels read once from resources; they start the lines of the readable message and
	 * call text files.
	 */
	String	from_label;
	String	to_label;
	
	String	type_label;
	String	date_label;
	String	message_label;
	
	String	duration_label;
	
	/**
	 * Kept for the later resource lookups of the folder name and the weekday names.
	 */
	private Context ctxt;
	
	public FileManager(Context ctx){
		
		from_label		= ctx.getString(R.string.backufile_from_label);
		to_label		= ctx.getString(R.string.backufile_to_label);

		type_label		= ctx.getString(R.string.backufile_type_label);
		date_label		= ctx.getString(R.string.backufile_date_label);
		message_label	= ctx.getString(R.string.backufile_msg_label);
	
		duration_label	= ctx.getString(R.string.backufile_duration_label);
		ctxt = ctx;
	}

	// public methods  //
	
	public String[] getMsgXmlFiles() {
		// Returns only the file names, not full paths. A one-element array holding "-1" means the
		// folder is missing or can't be listed, and "-2" means it has no XML files, so callers
		// must check for these before using entries as names.
		String[] xmlFiles;
		
		File root = new File(Environment.getExternalStorageDirectory()+ "/"+ getImportExportFolderName()+ "/");
		
		// if directory exists, get all the xml files inside
		// a folder that can't be listed is taken as missing
		if (root.exists() && root.listFiles(new XmlFileFilter()) != null) {
			int filelen = root.listFiles(new XmlFileFilter()).length;
			if (filelen > 0) {
				File[] files = root.listFiles(new XmlFileFilter());
				int i = 0;
				xmlFiles = new String[filelen];
				for (File f : files)
					xmlFiles[i++] = f.getName();
			} else
				return new String[] { "-2" };
		}
		else
			return new String[] { "-1" };

		return xmlFiles;
	}
	
	/**
	 * Removes '!' and '-' and turns ',' and spaces into '_'; for example "My App, Lite-1" becomes
	 * "My App_ Lite-1", then "My_App__Lite-1", then "My_App__Lite1".
	 */
	private String getImportExportFolderName() {

		String folderName = ctxt.getString(R.string.import_export_folder_name).replaceAll("!",
				"").replaceAll(",", "_").replaceAll(" ", "_")
				.replaceAll("-", "");
		return folderName;
	}

	/**
	 * Each message element is read only if the root element has the expected name, and its fields
	 * are read in the order createMsgXmlFile writes them. A field tag with no text gives an empty
	 * string. Any failure is printed and the messages gathered so far are returned, so a bad file
	 * yields a partial or empty list instead of an exception.
	 */
	public ArrayList<String[]> importMsgXmlFile(String fileName) {
		
		ArrayList<String[]> messages = new ArrayList<String[]>();
		try {
			File file = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not process DTDs or expand entities from imported files
			try {
				// Parsers that don't know this feature throw here; that is ignored, and entity
				// expansion is still turned off below.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// Merging adjacent text nodes lets item(0) of each field's children carry its text as
			// one node.
			doc.getDocumentElement().normalize();

			if (doc.getDocumentElement().getNodeName().equals(
					"dexter_private_limited")) {
				NodeList nodeList = doc.getElementsByTagName("message");

				for (int s = 0; s < nodeList.getLength(); s++) {
					String[] msg = new String[7];

					Node fstNode = nodeList.item(s);

					if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

						Element fstElmnt = (Element) fstNode;
						NodeList fstNmElmntLst = fstElmnt
								.getElementsByTagName("id");
						// getElementsByTagName searches all descendants, so the first matching tag
						// anywhere inside the message is used. If the tag is absent, item(0) is
						// null and the resulting exception ends the whole import.
						Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
						NodeList fstNm = fstNmElmnt.getChildNodes();
						msg[0] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("tid");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[1] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("address");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[2] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("date");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[3] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("type");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[4] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("body");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[5] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						fstNmElmntLst = fstElmnt.getElementsByTagName("person_name");
						fstNmElmnt = (Element) fstNmElmntLst.item(0);
						fstNm = fstNmElmnt.getChildNodes();
						msg[6] = fstNm.getLength() > 0 ? fstNm.item(0).getNodeValue() : "";

						messages.add(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messages;
	}

	/**
	 * The timestamp has the form day-Mon-year_HH-MM. The day is not padded, but createString pads
	 * the hour and minute, so 7 becomes 07. Two exports in the same minute target the same file
	 * names.
	 */
	public void createMsgXmlFile(ArrayList<String[]> messages,
			String applicationName) {

		Calendar d = Calendar.getInstance();
		String today = String.valueOf(d.get(Calendar.DAY_OF_MONTH)) + "-"
				+ this.getMonthName(d.get(Calendar.MONTH)) + "-"
				+ String.valueOf(d.get(Calendar.YEAR)) + "_"
				+ this.createString(d.get(Calendar.HOUR_OF_DAY)) + "-"
				+ this.createString(d.get(Calendar.MINUTE));

		// createFolderonsdcard makes the folder if needed and returns its path, so the file is
		// created inside it.
		File newxmlfile = new File(this
				.createFolderonsdcard(Environment.getExternalStorageDirectory()
						+ "/" + getImportExportFolderName())
				+ "/sms-" + today + ".xml");

		try {
			newxmlfile.createNewFile();
		} catch (IOException e) {
			Log.e("IOException", "exception in createNewFile() method");
		}

		// we have to bind the new file with a FileOutputStream
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		}

		// we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// we set the FileOutputStream as output for the serializer, using
			// UTF-8 encoding
			serializer.setOutput(fileos, "UTF-8");
			// Write <?xml declaration with encoding (if encoding not null) and
			// standalone flag (if standalone not null)
			serializer.startDocument(null, Boolean.valueOf(true));

			// This root name must match the one importMsgXmlFile checks, or the file won't be read
			// back.
			serializer.startTag(null, "dexter_private_limited");
			
			for (String[] msg : messages) {

				serializer.startTag(null, "message");

				serializer.startTag(null, "id");
				// Each array must have at least seven entries. A shorter one throws, and the catch
				// below leaves the XML file unfinished.
				serializer.text(msg[0]);
				serializer.endTag(null, "id");

				serializer.startTag(null, "tid");
				serializer.text(msg[1]);
				serializer.endTag(null, "tid");

				serializer.startTag(null, "address");
				serializer.text(msg[2]);
				serializer.endTag(null, "address");

				serializer.startTag(null, "date");
				serializer.text(msg[3]);
				serializer.endTag(null, "date");

				serializer.startTag(null, "type");
				serializer.text(msg[4]);
				serializer.endTag(null, "type");

				serializer.startTag(null, "body");
				serializer.text(msg[5]);
				serializer.endTag(null, "body");

				serializer.startTag(null, "person_name");
				serializer.text(msg[6]);
				serializer.endTag(null, "person_name");

				serializer.endTag(null, "message");
			}

			serializer.endTag(null, "dexter_private_limited");

			serializer.endDocument();
			// write xml data into the FileOutputStream
			serializer.flush();
			// finally we close the file stream
			fileos.close();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
		}

		File newtxtfile = new File(this
				.createFolderonsdcard(Environment.getExternalStorageDirectory()
						+ "/" + getImportExportFolderName())
				+ "/sms-" + today + ".txt");

		// Opening in append mode and closing at once creates the text file if it is absent.
		// createMsgTxtFile needs this because it first opens the file for reading.
		try {
			FileWriter fileWriter = new FileWriter(newtxtfile.getPath().trim(), true);
			fileWriter.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		createMsgTxtFile(messages, newtxtfile.getPath());

	}

	/**
	 * Appends one block per message. Type "1" is shown as incoming with the from label, and any
	 * other type as outgoing with the to label. The date and body follow, then a dashed separator.
	 * If the file doesn't exist, opening it for reading throws FileNotFoundException and nothing
	 * is written.
	 */
	private void createMsgTxtFile(ArrayList<String[]> messages, String fileName) {

		File f = new File(fileName);

		try {
			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			FileWriter fileWriter = new FileWriter(fileName, true);
			BufferedWriter out = new BufferedWriter(fileWriter);

			for (String[] msg : messages) {
				if (msg[4].equals("1")) {
					out.append("\n" + from_label + " " + msg[6] + "("
							+ msg[2] + ")");
					out.append("\n" + type_label + " " + "Incoming");
				} else {
					out.append("\n" + to_label + " " + msg[6] + "("
							+ msg[2] + ")");
					out.append("\n" + type_label + " " + "Outgoing");
				}

				out.append("\n" + date_label + " "
						+ this.getDateString(msg[3]));
				out.append("\n" + message_label + " " + msg[5]);

				out.append("\n" + "-----------------------------------");
			}

			out.flush();

			out.close();

			fis.close();

			bis.close();

			dis.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Treats the stored date as milliseconds since the epoch. It puts the weekday name from
	 * days_array in front of the locale's date-and-time text, indexed by Date.getDay, where 0 is
	 * Sunday. A non-numeric date throws NumberFormatException, which createMsgTxtFile does not
	 * catch.
	 */
	private String getDateString(String date) {
		long utcdate = Long.valueOf(date);
		Date datenew = new Date(utcdate);

		return this.getDay(datenew.getDay()) + ", " + datenew.toLocaleString();

	}

	private String getDay(int day) {

		String[] dayName = ctxt.getResources().getStringArray(R.array.days_array);
		return dayName[day];

	}

	/**
	 * Takes a Calendar.MONTH value, which is 0 for January, so the index needs no offset.
	 */
	private String getMonthName(int month) {
		String[] monthName = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sept", "Oct", "Nov", "Dec" };

		return monthName[month];
	}

	/**
	 * Pads 0 through 9 with a leading zero, so 7 becomes "07". Values of 10 and above, and
	 * negatives, come back unchanged.
	 */
	private String createString(int toformatInt) {

		String retVal = null;
		for (int i = 0; i < 10; i++) {
			if (toformatInt == i) {
				retVal = "0" + toformatInt;
				break;
			}
		}
		if (retVal == null)
			retVal = String.valueOf(toformatInt);

		return retVal;
	}

	/**
	 * mkdir creates only the last folder level, not missing parents. The path is returned whether
	 * or not creation worked.
	 */
	private String createFolderonsdcard(String folderName) {

		File newFolder = new File(folderName);

		if (!newFolder.exists())
			newFolder.mkdir();

		return newFolder.getPath();

	}

	/**
	 * The arrays run in parallel, one call per index. The file work is a copy of the current log
	 * to temporary.txt, then a rewrite by createCallLogFilePrepend, then deletion of the copy.
	 */
	public void createCallLogFile(String[] callTypes, String[] numbers, String[] dates, String[] durations, String applicationName, String[] callTypeflags) {

		ArrayList<String[]> newFileContents = new ArrayList<String[]>();
		applicationName = applicationName.replaceAll("!", "").replaceAll(",",
				"_").replaceAll(" ", "_").replaceAll("-", "");

		try {

			String path = this
					.createFolderonsdcard(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getImportExportFolderName());

			String FileName = this.createFolderonsdcard(path)
					+ "/Call_Logs.txt";

			// Opening in append mode creates the log if it is absent, so createFileCopy has a file
			// to read on the first run.
			FileWriter fileWriter = new FileWriter(FileName.trim(), true);

			/* create copy of the File */
			String copyfileName = path + "/temporary.txt";
			createFileCopy(FileName, copyfileName);

			// This order is fixed. createCallLogFilePrepend reads index 0 as numbers, 1 as types,
			// 2 as direction flags, 3 as durations and 4 as dates.
			newFileContents.add(numbers);
			newFileContents.add(callTypes);
			newFileContents.add(callTypeflags);

			newFileContents.add(durations);
			newFileContents.add(dates);

			createCallLogFilePrepend(newFileContents, FileName, copyfileName);
			
			File filetoDelete = new File(copyfileName);
			filetoDelete.delete();

			fileWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A flag of "1" marks an incoming call shown with the from label; any other value is shown
	 * with the to label. The loop count comes from call_durations.length, so each other array must
	 * be at least that long.
	 */
	private void createCallLogFilePrepend(ArrayList<String[]> newFileContents, String newFileName, String copyfileName) throws IOException {

		File f = new File(copyfileName);

		File delFile = new File(newFileName);

		String[] call_durations = newFileContents.get(3);
		String[] calltypeflags = newFileContents.get(2);
		String[] calldates = newFileContents.get(4);
		String[] calltypes = newFileContents.get(1);
		String[] call_from_to = newFileContents.get(0);

		try {
			// The old log is deleted only once its copy is open to be read back.
			FileInputStream fis = new FileInputStream(f);
			delFile.delete();
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			FileWriter fileWriter = new FileWriter(newFileName, true);
			BufferedWriter out = new BufferedWriter(fileWriter);

			for (int x = 0; x < call_durations.length; x++) {

				if (calltypeflags[x].equals("1")) {
					out.append("\n" + from_label + " " + call_from_to[x]);

				} else {
					out.append("\n" + to_label + " " + call_from_to[x]);
				}
				out.append("\n" + type_label + " " + calltypes[x]);

				out.append("\n" + date_label + " " + calldates[x]);
				out.append("\n" + duration_label + " " + call_durations[x]);

				out.append("\n" + "-----------------------------------");
			}

			// Appends the saved lines after the new entries until the copy reports nothing left,
			// ending each with a newline.
			while (dis.available() != 0) {

				try {
					out.append(dis.readLine() + "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			out.flush();

			out.close();

			fis.close();

			bis.close();

			dis.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Copies fileName to newFileName line by line, ending each line with \n. If the source is
	 * missing, only the exception is printed and no copy is made.
	 */
	private void createFileCopy(String fileName, String newFileName)
			throws IOException {
		File f = new File(fileName);

		try {
			FileInputStream fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			FileWriter fileWriter = new FileWriter(newFileName, true);
			BufferedWriter out = new BufferedWriter(fileWriter);

			while (dis.available() != 0) {

				try {
					out.append(dis.readLine() + "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			out.flush();

			out.close();

			fis.close();

			bis.close();

			dis.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		}

	}

}
