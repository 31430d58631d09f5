package passpoint.realm;

import android.util.Xml;

import app.device.Logger2;
import app.policy.XmlParserBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for encoding and decoding between XML formatted NAI realm list in the form:
 * 
 * <NAIRealmList>
 * <NAIRealm>...</NAIRealm>
 * <NAIRealm>...</NAIRealm>
* </NAIRealmList>
 * to a ArrayList<String> object 
 * Android passes realm list information in this format
 */

public class RealmListCodec {
	
	private static String logTag = "PasspointSerializer";
	
	/**
	 * Both paths are matched by one parser, so either get method fills whichever list its input
	 * contains.
	 */
	static final String [] realmListPath = {"NAIRealmList", "NAIRealm"};
	static final String[] rcoiListPath = {"RCOIList", "RCOI"};
	/*
	 * Decoding: NAI Realm List and RCOI List are stored in the lists in the object.
	 * The parse method fills in the lists 
	 */
	final List<String> realms = new  ArrayList<String>();
	/**
	 * These lists are never cleared. Every parse appends to them, and the getters return these
	 * same lists rather than copies.
	 */
	final List<String> rcois = new ArrayList<String>();
	
	private XmlParserBase parser;
	
	public RealmListCodec() {
		this.parser = new RealmListParser(this);
	}
	
	/*
	 * Get the realm list string and store it in an list and return
	 */
	public List<String> getNAIRealmList(String realmString){
		try{
			if (realmString != null) {
				// getBytes uses the platform default charset.
				InputStream in = new ByteArrayInputStream(realmString.getBytes());
				parser.readXML(in);
			}
		}catch(Exception e){
			Logger2.e(logTag, "Exception:", e.getMessage());
		}
		return realms;
	}


	/*
	 * Get the RCOI string and store it in an list and return
	 */
	public List<String> getRCOIList(String rcoiString){
		try{
			if (rcoiString != null) {
				InputStream in = new ByteArrayInputStream(rcoiString.getBytes());
				parser.readXML(in);
			}
		}catch(Exception e){
			Logger2.e(logTag, "Exception:", e.getMessage());
		}
		return rcois;
	}

	/*
	 * Encoding realm list to xml format string
	 */
	public String serializeNAIRealmList(List<String> realmList){
		String xmlString = null;
		if (realmList == null || realmList.size() == 0) {
			Logger2.e(logTag, "realmList is null or empty");
			return xmlString;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.startTag("", "NAIRealmList");
			for (String realm: realmList) {
				serializer.startTag("", "NAIRealm");
				serializer.text(realm);
				serializer.endTag("", "NAIRealm");
			}
			serializer.endTag("", "NAIRealmList");
			serializer.endDocument();
		}catch(Exception e) {
			Logger2.e(logTag, "Exception:", e.getMessage());
			return null;
		}
		
		xmlString = writer.toString();
		return xmlString;

	}

	/*
	 * Encoding rcoi list to xml format string
	 */
	public String serializeRCOIList(List<String> rcoiList){
		String xmlString = null;
		if (rcoiList == null || rcoiList.size() == 0) {
			Logger2.e(logTag, "rcoiList is null or empty");
			return xmlString;
		}
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.startTag("", "RCOIList");
			for (String rcoi: rcoiList) {
				serializer.startTag("", "RCOI");
				serializer.text(rcoi);
				serializer.endTag("", "RCOI");
			}
			serializer.endTag("", "RCOIList");
			serializer.endDocument();
		}catch(Exception e) {
			Logger2.e(logTag, "Exception:", e.getMessage());
			return null;
		}

		xmlString = writer.toString();
		return xmlString;
	}


}
