/*
 * Loads the country calling-code table once from an XML resource into a static Vector that every
 * instance shares, and maps between positions in that table, country codes and display labels.
 * Parsing order fixes every index, so positions in the getAllCountry labels line up with
 * findPhoneCode and findCountryCode.
 */
package com.dorvovio.wisefans.bilbao.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.vo.PhoneCodeVO;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneCodeProxy {

	private static Vector<PhoneCodeVO> allPhoneCode;

	public PhoneCodeProxy(final Context context) {
		// Only the first construction parses; later ones reuse the list whatever context they
		// pass.
		if(allPhoneCode == null) {
			allPhoneCode = new Vector<PhoneCodeVO>();
			initData(context);
		}
	}
	
	public Vector<PhoneCodeVO> getAllPhoneCode() {
		return allPhoneCode;
	}
	
	public Vector<String> getAllCountry() {
		Vector<String> result = new Vector<String>();
		for (PhoneCodeVO item : allPhoneCode) {
			// A name X with phone code 34 gives the label "X (+34)".
			result.add(item.getCountryName() + " (+" + item.getPhoneCode() + ")");
		}
		return result;
	}

	
	public String findPhoneCode(int position) {
		
		String result = "";
		PhoneCodeVO code = allPhoneCode.get(position);
		if(code != null) {
			result = code.getPhoneCode();
		}
		return result;
	}

	public int findCountryCode(String code) {
		int result = 0;
		int i = 0;
		for(PhoneCodeVO element : allPhoneCode) {
			// The index of the first case-insensitive match is returned, or 0 when nothing
			// matches, which looks the same as a match at the first entry.
			if(element.getCountryCode().equalsIgnoreCase(code)) {
				result = i;
				break;
			}
			i++;
		}
		
		return result;
	}


	// initial data
	public void initData(final Context context) {		
		XmlResourceParser parser = context.getResources().getXml(R.xml.phone_code);
		// Parse errors are only logged, leaving whatever entries were read before the failure.
		try {
			parseXML(parser);
		} catch (XmlPullParserException e) {
			WFLog.getInstance().logD("" + e.getMessage());
		} catch (IOException e) {
			WFLog.getInstance().logD("" + e.getMessage());
		} finally {
			parser.close();
		}
	}

	public void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{	
		int eventType = parser.getEventType();			
		PhoneCodeVO currentCode = null;
		while (eventType != XmlPullParser.END_DOCUMENT){
			String currentTag = null;
			switch (eventType){
			case XmlPullParser.START_TAG:
				currentTag = parser.getName();
				if (currentTag.equalsIgnoreCase("country")){					
					currentCode = new PhoneCodeVO();
					// Attributes are read by position: country code, then phone code, then name.
					currentCode.setCountryCode(parser.getAttributeValue(0));
					currentCode.setPhoneCode(parser.getAttributeValue(1));
					currentCode.setCountryName(parser.getAttributeValue(2));
					allPhoneCode.add(currentCode);
				} 
				break;
			}
			eventType = parser.next();
		}
	}
	
}
