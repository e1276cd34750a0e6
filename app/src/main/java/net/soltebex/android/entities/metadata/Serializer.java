/*
 * Converts metadata values to and from their string form: booleans as text, string arrays joined
 * with semicolons, and arrays of AdSubRemoteRecords as a JSON array. toString is the writing side
 * and the fromStringTo methods are the reading side, while getTypeOf gives the tag that names
 * which reader applies. The record JSON holds one object per AdSubRemoteRecords with layout, impl,
 * optional conditions and an items array. Each item carries optional conditions, a data map of
 * field values and a types map of EFieldType names under the same keys.
 */
package net.soltebex.android.entities.metadata;

import java.util.Iterator;

import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.EFieldType;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;
import org.dravevia.JSONObject;

public final class Serializer {

	private Serializer() {
	}

	public static Boolean fromStringToBoolean(String pSString) {
		// Boolean.valueOf gives true only for "true" in any letter case; every other value, null
		// included, gives false.
		return Boolean.valueOf(pSString);
	}

	public static String[] fromStringToStringArray(String pSString) {
		// Splits on each semicolon; String.split drops trailing empty entries, so "a;b;" gives two
		// elements.
		return pSString.split(";");
	}

	public static String fromStringToString(String pSString) {
		return pSString;
	}

	public static AdSubRemoteRecords[] fromStringToAdSubRemoteRecordArray(String pSString) {
		AdSubRemoteRecords[] laoRecords;
		try {
			JSONArray loArray = new JSONArray(pSString);
			laoRecords = new AdSubRemoteRecords[loArray.length()];
			// Walks from the last index down but stores each result at its source index, so the
			// array order is kept.
			for (int liRecordIndex = laoRecords.length; liRecordIndex-- > 0;) {
				AdSubRemoteRecords loRecords = new AdSubRemoteRecords();
				JSONObject loRecordsObject = loArray.getJSONObject(liRecordIndex);
				loRecords.setAdLayoutId(loRecordsObject.getString("layout"));
				loRecords.setAdImplId(loRecordsObject.getString("impl"));
				// conditions is optional at both group and item level; when it is absent, no
				// conditions are put.
				JSONObject loConditions = loRecordsObject.optJSONObject("conditions");
				if (loConditions != null) {
					for (Iterator<String> loIt = loConditions.keys(); loIt.hasNext();) {
						String lSKey = loIt.next();
						loRecords.putCondition(lSKey, loConditions.getString(lSKey));
					}
				}
				JSONArray loItems = loRecordsObject.getJSONArray("items");
				for (int liItemIndex = 0; liItemIndex < loItems.length(); liItemIndex++) {
					AdSubRemoteRecord loRecord = new AdSubRemoteRecord();
					JSONObject loRecordObject = loItems.getJSONObject(liItemIndex);
					loConditions = loRecordObject.optJSONObject("conditions");
					if (loConditions != null) {
						for (Iterator<String> loIt = loConditions.keys(); loIt.hasNext();) {
							String lSKey = loIt.next();
							loRecord.putCondition(lSKey, loConditions.getString(lSKey));
						}
					}
					JSONObject loDataObject = loRecordObject.getJSONObject("data");
					JSONObject loTypesObject = loRecordObject.getJSONObject("types");
					for (Iterator<String> loIt = loDataObject.keys(); loIt.hasNext();) {
						String lSKey = loIt.next();
						// Each data key needs a types entry holding an EFieldType name. A missing
						// entry throws JSONException, which empties the whole result. An unknown
						// name makes valueOf throw IllegalArgumentException, which is not caught
						// here.
						loRecord.putFieldValue(lSKey, loDataObject.getString(lSKey), EFieldType.valueOf(loTypesObject.getString(lSKey)));
					}
					loRecords.addRecord(loRecord);
				}
				laoRecords[liRecordIndex] = loRecords;
			}
		} catch (JSONException leJSON) {
			// Any JSON error, even in a single item, discards every group parsed so far and yields
			// an empty array.
			laoRecords = new AdSubRemoteRecords[0];
		}
		return laoRecords;
	}

	public static String getTypeOf(Object poObject) {
		// null and AdSubRemoteRecords arrays both fall through to "String", since only Boolean and
		// String[] are tested.
		return poObject instanceof Boolean ? "Boolean" : (poObject instanceof String[] ? "StringArray" : "String");
	}

	public static String toString(Object poObject) {
		if (poObject == null) {
			return null;
		}
		// Joining with ";" mirrors fromStringToStringArray; for example {"a","b"} becomes "a;b".
		if (poObject instanceof String[]) {
			String[] laSArray = (String[]) poObject;
			StringBuilder lSFlattenMetadata = new StringBuilder();
			for (int liIndex = 0, liCount = laSArray.length; liIndex < liCount; liIndex++) {
				if (liIndex > 0) {
					lSFlattenMetadata.append(";");
				}
				lSFlattenMetadata.append(laSArray[liIndex]);
			}
			return lSFlattenMetadata.toString();
		}
		if (poObject instanceof AdSubRemoteRecords[]) {
			try {
				AdSubRemoteRecords[] laoRecords = (AdSubRemoteRecords[]) poObject;
				JSONArray loRootArray = new JSONArray();
				for (int liRecordIndex = laoRecords.length; liRecordIndex-- > 0;) {
					AdSubRemoteRecords loRecords = laoRecords[liRecordIndex];
					JSONObject loRecordsObject = new JSONObject();
					loRecordsObject.put("layout", loRecords.getAdLayoutId());
					loRecordsObject.put("impl", loRecords.getAdImplId());
					JSONObject loConditionsObject = null;
					// The conditions object is created only on the first key, so a group or item
					// without conditions gets no conditions entry, matching the optional read.
					for (Iterator<String> loConditionsIt = loRecords.conditionsIterator(); loConditionsIt.hasNext();) {
						String lSKey = loConditionsIt.next();
						if (loConditionsObject == null) {
							loConditionsObject = new JSONObject();
						}
						loConditionsObject.put(lSKey, loRecords.getCondition(lSKey));
					}
					if (loConditionsObject != null) {
						loRecordsObject.put("conditions", loConditionsObject);
					}
					JSONArray loItems = new JSONArray();
					// Items are likewise filled from the last index down at their own positions,
					// keeping the order getRecord returns.
					for (int liItemIndex = loRecords.size(); liItemIndex-- > 0;) {
						AdSubRemoteRecord loRecord = loRecords.getRecord(liItemIndex);
						JSONObject loRecordObject = new JSONObject();
						loConditionsObject = null;
						for (Iterator<String> loConditionsIt = loRecord.conditionsIterator(); loConditionsIt.hasNext();) {
							String lSKey = loConditionsIt.next();
							if (loConditionsObject == null) {
								loConditionsObject = new JSONObject();
							}
							loConditionsObject.put(lSKey, loRecord.getCondition(lSKey));
						}
						if (loConditionsObject != null) {
							loRecordObject.put("conditions", loConditionsObject);
						}
						JSONObject loDataObject = new JSONObject();
						JSONObject loTypesObject = new JSONObject();
						for (Iterator<String> loIt = loRecord.iterator(); loIt.hasNext();) {
							String lSKey = loIt.next();
							loDataObject.put(lSKey, loRecord.getFieldValue(lSKey));
							// Types are stored by enum name so that EFieldType.valueOf can read
							// them back.
							loTypesObject.put(lSKey, loRecord.getFieldType(lSKey).name());
						}
						loRecordObject.put("data", loDataObject);
						loRecordObject.put("types", loTypesObject);
						loItems.put(liItemIndex, loRecordObject);
					}
					loRecordsObject.put("items", loItems);
					loRootArray.put(liRecordIndex, loRecordsObject);
				}
				return loRootArray.toString();
			} catch (JSONException leJSON) {
				// A JSON error yields an empty JSON array rather than a partial one.
				return "[]";
			}
		}
		// Any other value uses its own toString; for a Boolean that gives "true" or "false", which
		// fromStringToBoolean reads back.
		return poObject.toString();
	}

}
