package net.soltebex.android.dao;

import android.os.Build;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.soltebex.android.action.CompositeAction;
import net.soltebex.android.action.IAction;
import net.soltebex.android.action.IItemAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.EFieldType;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.FormRemoteRecords;
import net.soltebex.android.entities.IRemoteStruct;
import net.soltebex.android.entities.IRemoteStructs;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IDynamicIdentifierFilter;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.util.Log;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Décodeur des données JSON transmises sur le framework.
 */
public final class JSONRemoteRecordDecoder
{

	/**
	 * Identification des champs JSON.
	 */
	private static final String JSONFIELD_ID = "id",
	/**
	 * Champ JSON contenant la définition de la disposition graphique.
	 */
	JSONFIELD_LAYOUT              = "layout",
	/**
	 * Champ JSON contenant la définition des données de l'objet.
	 */
	JSONFIELD_DATA                = "data",
	/**
	 * Champ JSON contenant la liste des types de données de l'objet.
	 */
	JSONFIELD_TYPES               = "types",
	/**
	 * Champ JSON contenant la liste des types de donnée des objets enfants.
	 */
	JSONFIELD_ITEMS_TYPES         = "itemtypes",
	/**
	 * Champ JSON contenant la définition de la disposition graphique des objets
	 * enfants.
	 */
	JSONFIELD_ITEMS_LAYOUT        = "itemslayout",
	/**
	 * Champ JSON contenant la définition des données des objets enfants.
	 */
	JSONFIELD_ITEMS               = "items",
	/**
	 * Champ JSON contenant les métadonnées de l'objet.
	 */
	JSONFIELD_METADATA            = "metadata",
	/**
	 * Champ JSON contenant les actions associées à l'objet.
	 */
	JSONFIELD_ACTIONS             = "actions",
	/**
	 * Champ JSON contenant les actions associées aux objets enfants.
	 */
	JSONFIELD_ITEMS_ACTIONS       = "itemactions",
	/**
	 * Champ JSON contenant les publicités associées à l'objet.
	 */
	JSONFIELD_ADS                 = "ads",
	/**
	 * Champ JSON contenant les conditions de déclenchements de la publicité.
	 */
	JSONFIELD_ADS_CONDITIONS      = "conditions";

	/**
	 * Index des identifiants de la liste d'actions.
	 */
	private static final int      ACTIONS_BASE_ID = 100;

	/**
	 * Le constructeur est bloqué.
	 */
	private JSONRemoteRecordDecoder()
	{
		// Accès bloqué
	}

	/**
	 * Extrait l'objet distant à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	public static RemoteRecord extract(IIdentifier poId, JSONObject poRecordStruct) throws DaoException
	{
		// The catch below only sees a missing or non-string "layout": every extractor wraps its
		// own JSON errors in DaoException. Without a layout, the record is decoded as a list or
		// single record, never as a form.
		RemoteRecord loRecord;
		try
		{
			String lSLayoutId = poRecordStruct.getString(JSONFIELD_LAYOUT);
			// Any layout id with the "form" prefix selects the form decoder, whether or not
			// "items" is present.
			if (lSLayoutId.startsWith("form"))
			{
				loRecord = extractForm(poId, poRecordStruct);
			}
			else
			{
				// The presence of "items" alone decides between a list and a single record.
				if (poRecordStruct.has(JSONFIELD_ITEMS))
				{
					RemoteRecords<RemoteRecord> loRecords = extractRemoteRecords(poId, poRecordStruct);
					loRecord = loRecords;
					// This keeps the returned list's layout id non-null, with "root" as the last
					// resort.
					if (loRecords.getLayoutId() == null)
					{
						loRecords.setLayoutId("root");
					}
				}
				else
				{
					loRecord = extractRemoteRecord(poId, poRecordStruct);
				}
			}
		}
		catch (JSONException e)
		{
			// This is the same list/single dispatch as above, used when the layout cannot be read.
			if (poRecordStruct.has(JSONFIELD_ITEMS))
			{
				RemoteRecords<RemoteRecord> loRecords = extractRemoteRecords(poId, poRecordStruct);
				loRecord = loRecords;
				if (loRecords.getLayoutId() == null)
				{
					loRecords.setLayoutId("root");
				}
			}
			else
			{
				loRecord = extractRemoteRecord(poId, poRecordStruct);
			}
		}
		return loRecord;
	}

	/**
	 * Extrait la liste d'objets distants à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	public static RemoteRecords<RemoteRecord> extractList(IIdentifier poId, JSONObject poRecordStruct)
		throws DaoException
	{
		// This always decodes as a list, so "items" must be present or a DaoException is raised.
		return extractRemoteRecords(poId, poRecordStruct);
	}

	/**
	 * Extrait le formulaire distant à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	public static FormRemoteRecords extractForm(IIdentifier poId, JSONObject poRecordStruct)
		throws DaoException
	{
		// This always decodes as a form, whatever the layout id says.
		return extractFormRemoteRecord(poId, poRecordStruct);
	}

	/**
	 * Extrait l'objet distant à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	private static RemoteRecord extractRemoteRecord(IIdentifier poId, JSONObject poRecordStruct)
		throws DaoException
	{
		try
		{
			// Metadata comes first so that a "parentid" URI is resolved against this record's
			// identifier.
			RemoteRecord loRecord = new RemoteRecord(poId);
			extractMetadata(loRecord, poRecordStruct);
			extractAdSubRemoteRecords(loRecord, poRecordStruct);
			extractActions(loRecord, poRecordStruct);
			// The record layout is validated, so it always ends with a non-empty id.
			extractLayout(loRecord, poRecordStruct, true);
			extractData(loRecord, poRecordStruct);
			extractTypes(loRecord, poRecordStruct);
			return loRecord;
		}
		catch (JSONException leJSON)
		{
			throw new DaoException("Invalid JSON frame", leJSON);
		}
	}

	/**
	 * Extrait la liste d'objets distants à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	private static RemoteRecords<RemoteRecord> extractRemoteRecords(IIdentifier poId, JSONObject poRecordStruct)
		throws DaoException
	{
		try
		{
			RemoteRecords<RemoteRecord> loRecordsList = new RemoteRecords<RemoteRecord>(poId);
			extractMetadata(loRecordsList, poRecordStruct);
			extractAdSubRemoteRecords(loRecordsList, poRecordStruct);
			extractActions(loRecordsList, poRecordStruct);
			// Item actions exist only on lists, not on single records or forms.
			extractItemsActions(loRecordsList, poRecordStruct);

			/* Chargement de la définition de la disposition globale. */
			extractLayout(loRecordsList, poRecordStruct, true);
			extractItemsLayout(loRecordsList, poRecordStruct, true);

			/* Définition des types de données globaux. */
			extractTypes(loRecordsList, poRecordStruct);

			/* Chargement des données globales. */
			extractData(loRecordsList, poRecordStruct);

			/* Types de données des sous-items. */
			JSONObject loItemsTypes = null;
			try
			{
				// "itemtypes" is optional. If it is absent or not an object, items keep only the
				// types they declare themselves.
				loItemsTypes = poRecordStruct.getJSONObject(JSONFIELD_ITEMS_TYPES);
			}
			catch (JSONException e)
			{
				// Pas de types de données des sous-items
			}

			/* Chargement des éléments de collection. */
			JSONArray loItems = (JSONArray) poRecordStruct.get(JSONFIELD_ITEMS);
			int liLength = loItems.length();

			for (int i = 0; i < liLength; i++)
			{
				JSONObject loRecordItemStruct = loItems.getJSONObject(i);
				String lSId = loRecordItemStruct.getString(JSONFIELD_ID);
				// Item ids are parsed relative to the list identifier; a bad URI raises
				// ParseException, which becomes a DaoException.
				RemoteRecord loRecord = new RemoteRecord(Identifier.parseURI(lSId, poId));

				// This must follow the construction above, because dynamic filters are attached to
				// this item's identifier.
				extractSubRecordMetadata(loRecord, loRecordItemStruct);

				/* Chargement de la définition de la disposition. */
				extractLayout(loRecord, loRecordItemStruct, false);

				/* Chargement des données. */
				extractData(loRecord, loRecordItemStruct);

				// Every item receives every entry of "itemtypes", including keys absent from its
				// data. This runs after the item's data is loaded.
				if (loItemsTypes != null)
				{
					Iterator<String> loIt = loItemsTypes.keys();
					while (loIt.hasNext())
					{
						String lSKey = loIt.next();
						String lSType = loItemsTypes.getString(lSKey).toUpperCase(Locale.US);

						try
						{
							loRecord.setFieldType(lSKey, EFieldType.valueOf(lSType));
						}
						catch (IllegalArgumentException error)
						{
							// An unknown type name does not abort decoding; the field falls back
							// to TEXT.
							Log.e("DiaAppLib",
								"Invalid type : " + lSType + " / Using default TEXT type");
							loRecord.setFieldType(lSKey, EFieldType.TEXT);
						}
					}
				}

				loRecordsList.addRecord(loRecord);
			}
			return loRecordsList;
		}
		catch (JSONException leJSON)
		{
			throw new DaoException("Invalid JSON frame", leJSON);
		}
		catch (ParseException leParse)
		{
			throw new DaoException("Invalid URI found in JSON frame", leParse);
		}
	}

	/**
	 * Extrait le formulaire distant à partir de la structure JSON.
	 * 
	 * @param poId
	 *            l'identifiant
	 * @param poRecordStruct
	 *            la structure
	 * @return l'objet distant
	 */
	private static FormRemoteRecords extractFormRemoteRecord(IIdentifier poId, JSONObject poRecordStruct)
		throws DaoException
	{
		try
		{
			FormRemoteRecords loRecordsList = new FormRemoteRecords(poId);
			extractMetadata(loRecordsList, poRecordStruct);
			extractAdSubRemoteRecords(loRecordsList, poRecordStruct);
			extractActions(loRecordsList, poRecordStruct);

			/* Chargement de la définition de la disposition globale. */
			extractLayout(loRecordsList, poRecordStruct, true);
			extractItemsLayout(loRecordsList, poRecordStruct, true);

			/* Définition des types de données globaux. */
			extractTypes(loRecordsList, poRecordStruct);

			/* Chargement des données globales. */
			extractData(loRecordsList, poRecordStruct);

			/* Types de données des sous-items. */
			JSONObject loItemsTypes = null;
			try
			{
				loItemsTypes = poRecordStruct.getJSONObject(JSONFIELD_ITEMS_TYPES);
			}
			catch (JSONException e)
			{
				// Pas de types de données des sous-items
			}

			/* Chargement des éléments de collection. */
			JSONArray loItems = (JSONArray) poRecordStruct.get(JSONFIELD_ITEMS);
			int liLength = loItems.length();

			for (int i = 0; i < liLength; i++)
			{
				JSONObject loRecordItemStruct = loItems.getJSONObject(i);
				String lSId = loRecordItemStruct.getString(JSONFIELD_ID);
				// Form items get no metadata and no dynamic filters, unlike list items.
				FormRemoteRecord loRecord = new FormRemoteRecord(Identifier.parseURI(lSId, poId));

				/* Chargement de la définition de la disposition. */
				extractLayout(loRecord, loRecordItemStruct, false);

				/* Chargement des données. */
				extractData(loRecord, loRecordItemStruct);

				if (loItemsTypes != null)
				{
					Iterator<String> loIt = loItemsTypes.keys();
					while (loIt.hasNext())
					{
						String lSKey = loIt.next();
						String lSType = loItemsTypes.getString(lSKey).toUpperCase(Locale.US);

						try
						{
							loRecord.setFieldType(lSKey, EFieldType.valueOf(lSType));
						}
						catch (IllegalArgumentException error)
						{
							Log.e("DiaAppLib",
								"Invalid type : " + lSType + " / Using default TEXT type");
							loRecord.setFieldType(lSKey, EFieldType.TEXT);
						}
					}
				}

				loRecordsList.addRecord(loRecord);
			}
			return loRecordsList;
		}
		catch (JSONException leJSON)
		{
			throw new DaoException("Invalid JSON frame", leJSON);
		}
		catch (ParseException leParse)
		{
			throw new DaoException("Invalid URI found in JSON frame", leParse);
		}
	}

	/**
	 * Extrait la publicité à partir de la structure JSON.
	 * 
	 * @param poRecord
	 *            l'enregistrement maître
	 * @param poRecordStruct
	 *            la structure
	 * @throws DaoException
	 *             en cas d'erreur de structure
	 */
	private static void extractAdSubRemoteRecords(RemoteRecord poRecord, JSONObject poRecordStruct)
		throws DaoException
	{
		JSONArray loAdsInfosStructs = poRecordStruct.optJSONArray(JSONFIELD_ADS);
		// A missing or empty "ads" array leaves the record's ads untouched.
		if (loAdsInfosStructs == null)
		{
			return;
		}

		int liLength = loAdsInfosStructs.length();
		if (liLength == 0)
		{
			return;
		}

		try
		{
			AdSubRemoteRecords[] laoRecords = new AdSubRemoteRecords[liLength];
			// The loop walks backwards but writes at the same index, so the array keeps the JSON
			// order.
			for (int i = liLength; i > 0; i--)
			{
				AdSubRemoteRecords loRecords = new AdSubRemoteRecords();
				JSONObject loAdInfosStruct = loAdsInfosStructs.getJSONObject(i - 1);

				// Ad layouts are not validated: an absent value is not replaced by the configured
				// default or "root".
				extractLayout(loRecords, loAdInfosStruct, false);
				extractItemsLayout(loRecords, loAdInfosStruct, false);

				// Conditions are optional, and each value is stored as its string form.
				JSONObject loConditions = (JSONObject) loAdInfosStruct.opt(JSONFIELD_ADS_CONDITIONS);
				if (loConditions != null)
				{
					Iterator<String> loIt = loConditions.keys();
					while (loIt.hasNext())
					{
						String lSKey = loIt.next();
						loRecords.putCondition(lSKey, loConditions.getString(lSKey));
					}
				}

				// Each ad must carry an "items" array; a missing one aborts decoding with a
				// DaoException.
				JSONArray loItems = (JSONArray) loAdInfosStruct.get(JSONFIELD_ITEMS);
				int liItemsLength = loItems.length();
				for (int j = 0; j < liItemsLength; j++)
				{
					AdSubRemoteRecord loSubRecord = new AdSubRemoteRecord();
					JSONObject loAdInfosItem = loItems.getJSONObject(j);
					extractData(loSubRecord, loAdInfosItem);
					extractTypes(loSubRecord, loAdInfosItem);

					loRecords.addRecord(loSubRecord);
				}

				laoRecords[i - 1] = loRecords;
			}
			poRecord.setAds(laoRecords);
		}
		catch (JSONException leJSON)
		{
			throw new DaoException("Invalid JSON frame", leJSON);
		}
	}

	/**
	 * Extrait l'identifiant de la disposition graphique de l'objet.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @param abCheckValidity
	 *            <code>true</code> si l'identifiant lu doit être vérifié pour
	 *            rechercher une valeur de repli en cas d'erreur de lecture,
	 *            <code>false</code> sinon
	 */
	private static void extractLayout(IRemoteStruct poRecord, JSONObject poRawRecordStruct,
		boolean abCheckValidity)
	{
		try
		{
			// If "layout" is absent, any layout id already on the object is kept.
			poRecord.setLayoutId(poRawRecordStruct.getString(JSONFIELD_LAYOUT));
		}
		catch (JSONException e)
		{
			// Champ non trouvé
		}

		if (abCheckValidity)
		{
			String lSLayout = poRecord.getLayoutId();
			if (lSLayout == null || lSLayout.length() == 0)
			{
				// The fallback order is the JSON value, then the "config_bootstrap_layout"
				// setting, then "root".
				lSLayout = DiaappApplication.getInstance().getConfigurationValue(
					"config_bootstrap_layout");
				if (lSLayout == null || lSLayout.length() == 0)
				{
					lSLayout = "root";
				}
				poRecord.setLayoutId(lSLayout);
			}
		}
	}

	/**
	 * Extrait les métadonnées de l'objet.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractMetadata(RemoteRecord poRecord, JSONObject poRawRecordStruct)
		throws JSONException
	{
		JSONObject loMetadata;
		try
		{
			// Missing metadata, or metadata that is not an object, is silently ignored.
			loMetadata = poRawRecordStruct.getJSONObject(JSONFIELD_METADATA);
		}
		catch (JSONException e)
		{
			// Pas de métadonnées
			return;
		}

		Iterator<String> loIt = loMetadata.keys();
		while (loIt.hasNext())
		{
			String lSMetadataName = loIt.next();
			if ("offline".equals(lSMetadataName))
			{
				// A non-boolean "offline" value is read as false.
				poRecord.setMetadata(lSMetadataName, loMetadata.optBoolean(lSMetadataName, false));
				continue;
			}
			if ("parentid".equals(lSMetadataName))
			{
				String lSURI = loMetadata.optString(lSMetadataName);
				// An empty "parentid" is skipped. An unparsable one is logged and dropped, and
				// decoding carries on.
				if (lSURI != null && lSURI.length() > 0)
				{
					try
					{
						poRecord.setMetadata(lSMetadataName,
							Identifier.parseURI(lSURI, poRecord.getId()));
					}
					catch (ParseException e)
					{
						Log.w("DiaAppLib", "La métadonnée parent contient une URI invalide : §", //$NON-NLS-1$
							lSURI);
					}
				}
				continue;
			}
			if ("parentlayout".equals(lSMetadataName))
			{
				poRecord.setMetadata(lSMetadataName, loMetadata.optString(lSMetadataName));
				continue;
			}
			if ("reqcheckfunction".equals(lSMetadataName)
				|| "optcheckfunction".equals(lSMetadataName)
				|| "notifications".equals(lSMetadataName))
			{
				// A value that is not an array is ignored without a log entry.
				JSONArray loArray = loMetadata.optJSONArray(lSMetadataName);
				if (loArray != null)
				{
					String[] laSFunctions = new String[loArray.length()];
					// The array is copied backwards by index, so the resulting String[] keeps the
					// JSON order.
					for (int i = laSFunctions.length; i > 0; i--)
					{
						laSFunctions[i - 1] = loArray.getString(i - 1);
					}
					poRecord.setMetadata(lSMetadataName, laSFunctions);
				}
				continue;
			}
			// Unknown metadata names are logged and skipped rather than failing the frame.
			Log.e("DiaAppLib", "Unknown metadata : " + lSMetadataName + " - ignoring");
		}
	}

	/**
	 * Extrait les métadonnées d'un objet enfant.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractSubRecordMetadata(RemoteRecord poRecord, JSONObject poRawRecordStruct)
		throws JSONException
	{
		JSONObject loMetadata;
		try
		{
			loMetadata = poRawRecordStruct.getJSONObject(JSONFIELD_METADATA);
		}
		catch (JSONException e)
		{
			try
			{
				// Item metadata may also arrive as a string that itself holds a JSON object.
				loMetadata = new JSONObject(poRawRecordStruct.getString(JSONFIELD_METADATA));
			}
			catch (JSONException error)
			{
				// Pas de métadonnées exploitables
				return;
			}
		}

		Iterator<String> loIt = loMetadata.keys();
		while (loIt.hasNext())
		{
			String lSMetadataName = loIt.next();
			if ("getParameters".equals(lSMetadataName))
			{
				// Each entry maps a parameter name to a filter type known to the registry. A
				// non-object value raises a JSONException.
				JSONObject loMetadataValue = loMetadata.getJSONObject(lSMetadataName);
				DiaappRegistry loRegistry = DiaappApplication.getRegistry();
				Iterator<String> loItFilters = loMetadataValue.keys();
				while (loItFilters.hasNext())
				{
					String lSFilterName = loItFilters.next();
					String lSFilterType = loMetadataValue.getString(lSFilterName);
					IDynamicIdentifierFilter loFilter = loRegistry.getDynamicFilter(lSFilterType);
					// An unknown filter type is skipped. The remaining filters are still
					// registered.
					if (loFilter == null)
					{
						Log.e(
								"DiaAppLib",
								"Unknown filter type : § - ignoring", lSFilterType); //$NON-NLS-1$
						continue;
					}
					loFilter.setParamName(lSFilterName);
					loFilter.setIdentifier(poRecord.getId());
					// The filter is bound to this item's identifier and then added to it.
					poRecord.getId().addDynamicFilter(loFilter);
				}
				continue;
			}
			Log.e(
					"DiaAppLib",
					"Unknown metadata : § - ignoring", lSMetadataName); //$NON-NLS-1$
		}
	}

	/**
	 * Extrait les actions associées par défaut à l'objet.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractActions(RemoteRecord poRecord, JSONObject poRawRecordStruct)
		throws JSONException
	{
		JSONArray loArray;
		try
		{
			// A missing "actions" array means no default actions. The composites map is local, so
			// grouping applies within one array only.
			loArray = poRawRecordStruct.getJSONArray(JSONFIELD_ACTIONS);
		}
		catch (JSONException e)
		{
			// Pas d'action définie
			return;
		}

		DiaappRegistry loRegistry = DiaappApplication.getRegistry();
		HashMap<String, CompositeAction> loComposites = new HashMap<String, CompositeAction>();
		int liSize = loArray.length();
		for (int i = 0; i < liSize; i++)
		{
			/* Ajout des actions. */
			JSONObject loActionObject = loArray.getJSONObject(i);

			/* Type de l'action. */
			String lSType = "showrecord";
			try
			{
				lSType = loActionObject.getString("type"); //$NON-NLS-1$
			}
			catch (JSONException e)
			{
				// Pas de type défini, c'est l'action de base par défaut
			}

			// Only the first dot splits the type. For example, "a.b.c" gives the composite "a"
			// with the sub-action "b.c".
			int liPosDot = lSType.indexOf('.');
			if (liPosDot == -1)
			{
				/* Instanciation de l'action simple. */
				IAction loAction = loRegistry.getAction(lSType);
				if (loAction == null)
				{
					Log.e("DiaAppLib", "Invalid action : " + lSType); //$NON-NLS-1$
				}
				else
				{
					loAction.loadFromJSON(loActionObject);
					// Ids come from the array position: the third entry gets 2 + 100 = 102.
					// Entries that are rejected still use up their index.
					loAction.setId(i + ACTIONS_BASE_ID);
					poRecord.addAction(loAction);
				}
			}
			else
			{
				String lSSubType = lSType.substring(liPosDot + 1);

				/* Chargement de l'action de base. */
				IAction loAction = loRegistry.getAction(lSSubType);
				if (loAction == null)
				{
					Log.e("DiaAppLib", "Invalid action : " + lSType); //$NON-NLS-1$
				}
				else
				{
					loAction.loadFromJSON(loActionObject);

					/* Instanciation de l'action composite. */
					String lSRealType = lSType.substring(0, liPosDot);
					CompositeAction loCompositeAction = loComposites.get(lSRealType);
					// A composite is created once per prefix, at the position of its first
					// sub-action. It receives no id.
					if (loCompositeAction == null)
					{
						// Création des actions composites au besoin
						loCompositeAction = new CompositeAction();
						loCompositeAction.setType(lSRealType);
						poRecord.addAction(loCompositeAction);
						loComposites.put(lSRealType, loCompositeAction);
					}
					// A later entry with the same prefix and sub-type replaces the earlier one if
					// setAction keys by sub-type.
					loCompositeAction.setAction(lSSubType, loAction);
				}
			}
		}
	}

	/**
	 * Extrait les actions associées par défaut aux objets de la liste.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractItemsActions(RemoteRecords<RemoteRecord> poRecord,
		JSONObject poRawRecordStruct) throws JSONException
	{
		// Below API level 11, item actions are dropped entirely, even when present in the frame.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			// Ignoré avant l'API 11
			return;
		}

		JSONArray loArray;
		try
		{
			loArray = poRawRecordStruct.getJSONArray(JSONFIELD_ITEMS_ACTIONS);
		}
		catch (JSONException e)
		{
			// Pas d'action définie
			return;
		}

		DiaappRegistry loRegistry = DiaappApplication.getRegistry();
		int liSize = loArray.length();
		for (int i = 0; i < liSize; i++)
		{
			/* Ajout des actions. */
			JSONObject loActionObject = loArray.getJSONObject(i);

			/* Type de l'action. */
			String lSType = "showrecord";
			try
			{
				lSType = loActionObject.getString("type"); //$NON-NLS-1$
			}
			catch (JSONException e)
			{
				// Pas de type défini, c'est l'action de base par défaut
			}

			/* Instanciation de l'action réelle. */
			IItemAction loAction = loRegistry.getItemAction(lSType);
			if (loAction == null)
			{
				Log.e("DiaAppLib", "Invalid action : " + lSType); //$NON-NLS-1$
			}
			else
			{
				loAction.loadFromJSON(loActionObject);
				loAction.setId(i + ACTIONS_BASE_ID);
				poRecord.addItemAction(loAction);
			}
		}
	}

	/**
	 * Extrait la disposition graphique des objets de la liste.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @param abCheckValidity
	 *            <code>true</code> si l'identifiant lu doit être vérifié pour
	 *            rechercher une valeur de repli en cas d'erreur de lecture,
	 *            <code>false</code> sinon
	 */
	private static void extractItemsLayout(IRemoteStructs poRecord, JSONObject poRawRecordStruct,
		boolean abCheckValidity)
	{
		// An absent value is read through optString and may overwrite a previously set items
		// layout.
		poRecord.setItemsLayoutId(poRawRecordStruct.optString(JSONFIELD_ITEMS_LAYOUT));

		if (abCheckValidity)
		{
			String lSItemsLayout = poRecord.getItemsLayoutId();
			if (lSItemsLayout == null || lSItemsLayout.length() == 0)
			{
				// The fallback order is "itemslayout", then "config_bootstrap_itemslayout", then
				// "root".
				lSItemsLayout = DiaappApplication.getInstance().getConfigurationValue(
					"config_bootstrap_itemslayout");
				if (lSItemsLayout == null || lSItemsLayout.length() == 0)
				{
					lSItemsLayout = "root";
				}
				poRecord.setItemsLayoutId(lSItemsLayout);
			}
		}
	}

	/**
	 * Extrait les types des données de l'objet.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractTypes(IRemoteStruct poRecord, JSONObject poRawRecordStruct)
		throws JSONException
	{
		/* Lecture des types de données de l'objet. */
		JSONObject loTypes;
		try
		{
			loTypes = poRawRecordStruct.getJSONObject(JSONFIELD_TYPES);
		}
		catch (JSONException e)
		{
			// Pas de types de données définis
			return;
		}

		Iterator<String> loIt = loTypes.keys();
		while (loIt.hasNext())
		{
			String lSKey = loIt.next();
			// An entry with no usable string value is typed CUSTOM.
			String lSType = loTypes.optString(lSKey, EFieldType.CUSTOM.toString()).toUpperCase(
				Locale.US);
			try
			{
				poRecord.setFieldType(lSKey, EFieldType.valueOf(lSType));
			}
			catch (IllegalArgumentException error)
			{
				Log.e("DiaAppLib", "Invalid type : " + lSType
					+ " / Using default TEXT type");
				poRecord.setFieldType(lSKey, EFieldType.TEXT);
			}
		}
	}

	/**
	 * Extrait les données de l'objet.
	 * 
	 * @param poRecord
	 *            l'objet courant
	 * @param poRawRecordStruct
	 *            la structure JSON
	 * @throws JSONException
	 *             en cas d'erreur de structure JSON
	 */
	private static void extractData(IRemoteStruct poRecord, JSONObject poRawRecordStruct)
		throws JSONException
	{
		/* Lecture des données de l'objet. */
		JSONObject loData;
		try
		{
			loData = poRawRecordStruct.getJSONObject(JSONFIELD_DATA);
		}
		catch (JSONException e)
		{
			return;
		}
		Iterator<String> loIt = loData.keys();
		while (loIt.hasNext())
		{
			String lSKey = loIt.next();
			// JSON null values are skipped, so the field stays unset.
			if (loData.isNull(lSKey)) continue;
			// Non-string values are stored as their string form.
			String lSValue = loData.optString(lSKey);

			/* On ne charge pas les valeurs vides. */
			if (lSValue.trim().length() > 0)
			{
				poRecord.putFieldValue(lSKey, lSValue);
			}
		}
	}
}
