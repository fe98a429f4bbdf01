/*
 * Maps long IDs to short sequential numbers within each session, using a Hashtable kept in the
 * session attribute "IDMap" and created on first use. Within one session the same ID always gets
 * the same number. A new ID gets the next counter value, starting at 0, and the counter is kept
 * under the key "lastId".
 */
package com.galtanor.util;

import bof.oltp.GaltaNorModule;
import bof.util.UUIDGenerator;

import java.util.Hashtable;

/**
 * Helper class to generate UUID
 *
 */
public class SessionUUIDGenerator {
	/**
	 * generate a short session ID for a new UUID
	 * 
	 * @return ID
	 */
	public static String generateShortId() {
		// The UUID is always fresh, so each call takes a new number.
		return getTempID(UUIDGenerator.generate());
	}

	/**
	 * Synchronized on the class. For example, the first ID gives "0", a second gives "1", and
	 * repeating the first gives "0" again.
	 */
	public static synchronized String getTempID(String ID) {
		Hashtable<String, Integer> keyCache = (Hashtable<String, Integer>) GaltaNorModule.getInstance().getStateModule().getSessionAttribute("IDMap");
		if (keyCache == null) {
			keyCache = new Hashtable<String, Integer>();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("IDMap",keyCache);
		}
		Integer tmpId = keyCache.get(ID);
		if (tmpId == null) {
			Integer lastId = keyCache.get("lastId");
			if (lastId == null) {
				lastId = new Integer(0);
			} else {
				lastId = new Integer(lastId.intValue() + 1);
			}
			keyCache.put("lastId", lastId);
			keyCache.put(ID, lastId);
			return lastId.toString();
		} else {
			return tmpId.toString();
		}
	}

	public static String buildTableTempID(String ID) {
		return "T" + getTempID(ID);
	}

	public static String buildFieldTempID(String ID) {
		return "F" + getTempID(ID);
	}
}
