package com.ibm.mobile.uib.util;

import java.util.Vector;

/**
 * Utility methods that we can use across our plugins.
 * e.g. methods for parsing and converting xml messages
 */
public abstract class Utility {

	/**
	 * Parses between the given tags
	 * This assumes the first occurance of "startTag"
	 * @param startTag
	 * @param endTag
	 * @param dataString - the entire xml string to be parsed
	 * @return
	 */
	public static String parseValueBetweenTags(String startTag, String endTag, String dataString){
		// grab remove the right angle bracket
		String value = null;
		try {
			// The trailing '>' is dropped so that tags with attributes still match. For "<a
			// x=1>v</a>" with "<a>" and "</a>", the search for "<a" finds index 0 and '>' at 6, so
			// the value is substring(7, 8), which is "v". Any failure returns "", not null.
			startTag = startTag.substring(0, startTag.length()-1);
			int startTagIndex = dataString.indexOf(startTag);
			int startTagLength = dataString.indexOf(">", startTagIndex) - startTagIndex +1;
			// The end tag is searched from the start tag onward, so an earlier end tag is ignored.
			int endTagIndex = dataString.indexOf(endTag, startTagIndex);
			value = dataString.substring(startTagIndex+startTagLength, endTagIndex);
		} catch (Exception e){
			// We have not found the value
			value = "";
		}
		return value;
	} // parseValueBetweenTags
	
	/**
	 * Get the value of a given attribute in a given tag
	 * This assumes the first occurance of "startTag"
	 * @param attribute - name of the attribute (e.g. id)
	 * @param tag - name of the containing tag (e.g. PoI)
	 * @param occurance - first, second, third etc occurance of the tag
	 * @param dataString
	 * @return
	 */
	public static String getAttributeValue(String attribute, String tag, int occurance, String dataString) {
		String attributeValue = "";
		int occuranceIndex = 0;
		try {
			// Get the tag with a space on the end
			tag = tag.substring(0, tag.length()-1);
			tag = tag + " ";
			for (int i=1; i<occurance;i++){
				occuranceIndex = dataString.indexOf(tag, occuranceIndex)+1;
				// an earlier occurance is missing, so this one is too
				if (occuranceIndex == 0) return "";
			}
			int tagIndex = dataString.indexOf(tag, occuranceIndex);

			// Get the start tag up to the right angle bracket
			String fullTag = dataString.substring(tagIndex, dataString.indexOf(">", tagIndex));
			// The value starts one character past the first match of the name, skipping '='. In
			// "<PoI id=7 x=2" with "id", the result is "7"; any quotes are kept.
			int startOfAttribute = fullTag.indexOf(attribute) + attribute.length() + 1;
			
			// This checks if the attribute we are after is the last in the
			// list (i.e. no spaces left in string after it)
			int endOfAttribute = fullTag.indexOf(" ", startOfAttribute);
			if (endOfAttribute == -1){
				// should be the end of the string, just before the ">"
				endOfAttribute = fullTag.length();
			}
			// Take the value up to the trailing space
			attributeValue = fullTag.substring(startOfAttribute, endOfAttribute);
			
		} catch (Exception e) {
			// We have not found the attribute
			attributeValue = "";
		}
		return attributeValue;
	} // getAttributeValue
	
	/**
	 * Split string on given seperator.
	 * @param dataString String to split
	 * @param seperator Seperator to split on
	 * @return Vector of parsed Strings
	 */
	public static Vector tokenize(String dataString, String seperator) {
		Vector tokens = new Vector();
		int offset = 0;
		int delimiterIndex = 0;
		String token;

		// The offset advances one past each separator, so only single-character separators split
		// correctly. "a,,b" gives ["a", "", "b"], an empty string gives [""], and a trailing
		// separator yields a trailing empty token.
		while (delimiterIndex != -1) {
			delimiterIndex = dataString.indexOf(seperator, offset);
			if (delimiterIndex != -1) {
				token = dataString.substring(offset, delimiterIndex);
				tokens.addElement(token);
				offset = delimiterIndex + 1;
			}
		}
		// After the last delimiter, add the token remaining, (if there is one).
		token = dataString.substring(offset, dataString.length());
		tokens.addElement(token);
		return tokens;
	} // tokenize
	
	/**
	 * Parses between the given tags for the given occurance of "startTag"
	 * @param startTag
	 * @param endTag
	 * @param occurance - first, second, third etc occurance of the tag
	 * @param xmlString - the entire xml string to be parsed
	 * @return the value, or null if there is no such occurance
	 */
	public static String parseValueBetweenTags(String startTag, String endTag, int occurance, String xmlString){
		String value = null;
		int occuranceIndex = 0;
		try {
			for (int i=1; i<occurance;i++){
				occuranceIndex = xmlString.indexOf(startTag, occuranceIndex)+1;
				// an earlier occurance is missing, so this one is too
				if (occuranceIndex == 0) return null;
			}
			int startTagIndex = xmlString.indexOf(startTag, occuranceIndex);
			// The start tag must match exactly, including '>'. Other failures are printed, and
			// null is returned as well.
			if (startTagIndex == -1){
				// there isn't an occurance of the next tag in this string
				return null;
			}
			int endTagIndex = xmlString.indexOf(endTag, startTagIndex);
			value = xmlString.substring(startTagIndex+startTag.length(), endTagIndex);
		} catch (Exception e){
			// We have not found the value
			e.printStackTrace();
		}
		return value;
	} // parseValueBetweenTags
	
	/**
	 * Get a Vector of the parsed list.
	 * @param commaString String list of values
	 * @return Vector
	 */
	public static Vector getParsedList(String commaString) {
		Vector listVector = null;
		// A null or empty input returns null, not an empty Vector.
		if (commaString != null && commaString.length() > 0) {
			listVector = tokenize(commaString, ",");
		}
		return listVector;
	} // getParsedList
	
} // Utility
