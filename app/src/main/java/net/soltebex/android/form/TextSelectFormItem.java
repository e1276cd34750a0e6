/*
 * Lets the user build a list of id/label choices: chosen items appear as sorted rows with delete
 * buttons above an autocomplete input, and the add button inserts the typed suggestion. The
 * selection lives in the record's custom data bundle under CUSTOM_DATA_LIST, keyed by id with the
 * label as value, and getView seeds it from the JSON in "value" only when the bundle has none yet.
 * Typing three characters fetches suggestions from a DAO in the background into
 * caoCurrentSuggestions, which the adapter's filter, the add button and the fetch task share.
 * commit reads only the bundle, not the rows.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.ListItemRecord;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

public class TextSelectFormItem extends BaseFormItem {
	private static final String CUSTOM_DATA_LIST = "textselectformitem.list";
	/**
	 * Latest fetched suggestions, or null before any fetch or after a failed one; one field per
	 * item instance, so every view built by this instance sees the same array.
	 */
	ListItemRecord[] caoCurrentSuggestions;

	/**
	 * Adapter whose filter narrows caoCurrentSuggestions locally instead of the adapter's own
	 * contents, so typing past three characters needs no new fetch.
	 */
	private class FilteredAdapter extends ArrayAdapter<ListItemRecord> {
		FilteredAdapter(Context poContext, int piResource) {
			super(poContext, piResource);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence pSSearched) {
					FilterResults loResults = new FilterResults();
					// An empty constraint shows every current suggestion, or none when nothing has
					// been fetched.
					if (pSSearched == null || pSSearched.length() == 0) {
						if (caoCurrentSuggestions == null) {
							loResults.values = new ListItemRecord[0];
							loResults.count = 0;
						} else {
							loResults.values = caoCurrentSuggestions;
							loResults.count = caoCurrentSuggestions.length;
						}
					} else {
						// Matching is a case-insensitive substring test on each item's toString:
						// searching "PAR" keeps labels like "Paris" and "Sparrow".
						String lSSearchedString = pSSearched.toString().toLowerCase();
						// The field is copied to a local because filtering runs off the main
						// thread while onPostExecute may replace the field meanwhile.
						ListItemRecord[] laoSuggestions = caoCurrentSuggestions;
						int liCount = 0;
						if (laoSuggestions != null) {
							liCount = laoSuggestions.length;
						}
						ArrayList<ListItemRecord> loNewValues = new ArrayList<ListItemRecord>(
								liCount);

						for (int liIndex = 0; liIndex < liCount; ++liIndex) {
							String lSValueText = laoSuggestions[liIndex].toString()
									.toLowerCase();
							if (lSValueText.contains(lSSearchedString)) {
								loNewValues.add(laoSuggestions[liIndex]);
							}
						}
						liCount = loNewValues.size();
						loResults.values = loNewValues.toArray(new ListItemRecord[liCount]);
						loResults.count = liCount;
					}
					return loResults;
				}

				@Override
				protected void publishResults(CharSequence pSConstraint,
						FilterResults poResults) {
					// The adapter's contents are replaced wholesale; an empty result is reported
					// as invalidated rather than changed.
					clear();
					if (poResults.count == 0) {
						notifyDataSetInvalidated();
					} else {
						ListItemRecord[] laoNewValues = (ListItemRecord[]) poResults.values;
						int liCount = laoNewValues.length;
						for (int liIndex = 0; liIndex < liCount; ++liIndex) {
							add(laoNewValues[liIndex]);
						}
						notifyDataSetChanged();
					}
				}
			};
		}
	}

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_textselect);
		String lSURL;
		final LinearLayout loEditor = (LinearLayout) loView.findViewById(R.id.editor);
		DiaappApplication loApp = DiaappApplication.getInstance();
		// One drawable and one set of layout params are shared by every row built here and by rows
		// added later.
		Drawable loDeleteButtonDrawable = loApp.getResources().getDrawable(R.drawable.ic_delete);
		LinearLayout.LayoutParams loRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero width with weight 1 lets the label take all row width left over by the 48dp delete
		// button.
		LinearLayout.LayoutParams loLabelParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		LinearLayout.LayoutParams loButtonParams = new LinearLayout.LayoutParams(
				Toolkit.getDipToPixels(48.0f), Toolkit.getDipToPixels(48.0f));

		final Bundle loCustomData = poRecord.getCustomData();
		// Delete button click listener
		View.OnClickListener loOnDeleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View poViewClicked) {
				// The row is the button's parent and carries the item id as its tag, so the same
				// tag removes the entry from the stored selection.
				loEditor.removeView((View) poViewClicked.getParent());
				loCustomData.getBundle(CUSTOM_DATA_LIST).remove(
						(String) ((View) poViewClicked.getParent()).getTag());
			}
		};

		// Initialize list values
		Bundle loCurrentList = loCustomData.getBundle(CUSTOM_DATA_LIST);
		// Seeded only once per record: when the bundle already exists, for example on a view
		// rebuild, the stored selection wins over the "value" field.
		if (loCurrentList == null) {
			loCurrentList = new Bundle();
			JSONObject loJSONValues;

			try {
				// The "value" field is a JSON object mapping each id to its label; on a parse
				// error the entries read so far are kept and the bundle is still stored.
				loJSONValues = new JSONObject(poRecord.getFieldValue("value"));
				Iterator<String> loKeysIt = loJSONValues.keys();

				while (loKeysIt.hasNext()) {
					String lSKey = loKeysIt.next();
					loCurrentList.putString(lSKey, loJSONValues.getString(lSKey));
				}
			} catch (JSONException leJSON) {
				Log.e("DiaAppLib", "Can't load initial values", leJSON);
			}
			loCustomData.putBundle(CUSTOM_DATA_LIST, loCurrentList);
		}

		// Display initial values and sort them
		ArrayList<String> loSortList = new ArrayList<String>();

		// Rows are inserted in case-insensitive label order; loSortList mirrors the editor's
		// children, so its index doubles as the child index, which relies on the editor holding no
		// other children beforehand.
		for (Iterator<String> loIt = loCurrentList.keySet().iterator(); loIt.hasNext();) {
			String lSId = loIt.next();
			String lSLabel = loCurrentList.getString(lSId);
			LinearLayout loRow = new LinearLayout(poContext);
			loRow.setOrientation(LinearLayout.HORIZONTAL);
			loRow.setLayoutParams(loRowParams);
			loRow.setTag(lSId);
			TextView loNameText = new TextView(poContext);
			loNameText.setLayoutParams(loLabelParams);
			loNameText.setText(lSLabel);
			loNameText.setTextAppearance(poContext, android.R.style.TextAppearance_Medium);
			loNameText.setGravity(Gravity.CENTER_VERTICAL);
			loRow.addView(loNameText);
			ImageView loDeleteButton = new ImageView(poContext);
			loDeleteButton.setScaleType(ImageView.ScaleType.CENTER);
			loDeleteButton.setClickable(true);
			loDeleteButton.setLayoutParams(loButtonParams);
			loDeleteButton.setImageDrawable(loDeleteButtonDrawable);
			loDeleteButton.setOnClickListener(loOnDeleteListener);
			loRow.addView(loDeleteButton);

			int liSize = loSortList.size();
			int liIndex;
			for (liIndex = 0; liIndex < liSize; ++liIndex) {
				String lSMsg = loSortList.get(liIndex);
				// Equal labels go after existing ones: inserting "beta", "Alpha", then "alpha"
				// yields Alpha, alpha, beta.
				if (lSLabel.compareToIgnoreCase(lSMsg) < 0) {
					break;
				}
			}
			loSortList.add(liIndex, lSLabel);
			loEditor.addView(loRow, liIndex);
		}

		loEditor.getParent().requestLayout();

		final AutoCompleteTextView loTextView = (AutoCompleteTextView) loView
				.findViewById(R.id.text_input);

		if (loTextView != null) {
			// The dropdown appears from three characters, matching the length at which the watcher
			// fetches.
			loTextView.setThreshold(3);

			lSURL = poRecord.getFieldValue("source");
			final FilteredAdapter loAdapter = new FilteredAdapter(poContext,
					android.R.layout.simple_dropdown_item_1line);

			loTextView.setAdapter(loAdapter);

			loTextView.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			loTextView.addTextChangedListener(new TextWatcher() {
				private String cSLastRequest = null;

				@Override
				public void onTextChanged(CharSequence pSChars, int piStart, int piBefore,
						int piCount) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable poEditable) {
					// A fetch starts only when the text is exactly three characters long and
					// differs from the last request: typing "par" fetches, "pari" filters locally,
					// and deleting back to "par" does not fetch again.
					if (poEditable.length() == 3
							&& !poEditable.toString().equals(cSLastRequest)) {
						cSLastRequest = poEditable.toString();

						new AsyncTask<String, Void, ListItemRecord[]>() {

							@Override
							protected ListItemRecord[] doInBackground(String... paSParams) {
								IRemoteRecordDao loDao;

								try {
									// The DAO is resolved from the record's DAO type and the
									// request, e.g. type T with source S and text "abc" gives URI
									// "T:Sabc"; a missing DAO or a DaoException yields null.
									loDao = DiaappApplication.getRegistry()
											.getDaoByURI(
													poRecord.getId().getDAOType() + ":"
															+ paSParams[0]);

									if (loDao != null) {
										return loDao.getListItems(paSParams[0]);
									}
								} catch (DaoException leDao) {
									Log.e("DiaAppLib",
											"Can't load autocomplete list", leDao);
								}
								return null;
							}

							@Override
							protected void onPostExecute(ListItemRecord[] paoSuggestions) {
								// A null result also clears the shared suggestions, which disables
								// the add button until the next successful fetch.
								caoCurrentSuggestions = paoSuggestions;

								loAdapter.clear();
								if (paoSuggestions == null || paoSuggestions.length == 0) {
									loAdapter.notifyDataSetInvalidated();
								} else {
									for (ListItemRecord loSuggestion : paoSuggestions) {
										loAdapter.add(loSuggestion);
									}
									loAdapter.notifyDataSetChanged();
								}
							}
						}.execute(lSURL + poEditable.toString());
					}
				}

			});

			ImageView loButton = (ImageView) loView.findViewById(R.id.add_button);

			if (loButton != null) {
				loButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View poView) {
						// Adding needs fetched suggestions and at least three typed characters;
						// the text must equal a suggestion's label exactly, case included, and the
						// last matching suggestion is used.
						if (caoCurrentSuggestions != null) {
							String lSCurrentText = loTextView.getText().toString();
							if (lSCurrentText.length() < 3) {
								return;
							}

							// Check if there is an item with the same label in
							// suggestions
							int liIndex = caoCurrentSuggestions.length - 1;
							for (; liIndex >= 0; --liIndex) {
								String lSLabel = caoCurrentSuggestions[liIndex].toString();
								if (lSCurrentText.equals(lSLabel)) {
									String lSId = caoCurrentSuggestions[liIndex].getId();

									int liSize = loEditor.getChildCount();
									View loChild;
									int liRef = -1;

									// get insertion point for the new item.
									// Check
									// also if this item is not already in the
									// list
									for (int liPos = 0; liPos < liSize; ++liPos) {
										loChild = loEditor.getChildAt(liPos);
										// An id already shown aborts the add, so each id appears
										// once; otherwise the first row whose label sorts after
										// the new one, ignoring case, is the insertion point, or
										// the end when none does.
										if (lSId.equals(loChild.getTag())) {
											return;
										}
										if (liRef == -1
												&& lSLabel.compareToIgnoreCase(((TextView) ((ViewGroup) loChild)
														.getChildAt(0)).getText()
														.toString()) < 0) {
											liRef = liPos;
										}
									}
									if (liRef == -1) {
										liRef = liSize;
									}

									// Create a new item and add to the selected
									// items list
									LinearLayout loRow = new LinearLayout(poContext);
									loRow.setOrientation(LinearLayout.HORIZONTAL);
									loRow.setLayoutParams(loRowParams);
									loRow.setTag(lSId);
									TextView loNameText = new TextView(poContext);
									loNameText.setLayoutParams(loLabelParams);
									loNameText.setText(lSLabel);
									loNameText.setTextAppearance(poContext,
											android.R.style.TextAppearance_Medium);
									loNameText.setGravity(Gravity.CENTER_VERTICAL);
									loRow.addView(loNameText);
									ImageView loDeleteButton = new ImageView(poContext);
									loDeleteButton.setClickable(true);
									loDeleteButton.setLayoutParams(loButtonParams);
									loDeleteButton.setImageDrawable(loDeleteButtonDrawable);
									loDeleteButton.setOnClickListener(loOnDeleteListener);
									loDeleteButton.setScaleType(ImageView.ScaleType.CENTER);
									loRow.addView(loDeleteButton);
									loEditor.addView(loRow, liRef);
									// Clearing the input drops its length to zero, so the watcher
									// starts no fetch.
									loTextView.setText("");

									// Hide keyboard
									InputMethodManager loService = (InputMethodManager) poContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									if (loService.isActive()) {
										loService.hideSoftInputFromWindow(loTextView
												.getWindowToken(), 0);
									}

									// Recording the id in the bundle is what makes the added row
									// count at commit.
									loCustomData.getBundle(CUSTOM_DATA_LIST).putString(lSId,
											lSLabel);

									break;
								}
							}
						}
					}
				});
			}

		}

		return loView;
	}

	@Override
	public void bindValue(View poEditor, FormRemoteRecord poRecord) {
		super.bindValue(poEditor, poRecord);
		String lSInitValue = poRecord.getFieldValue("valuetext");
		// The input lives beside the editor, found through the editor's parent; setting three
		// characters here runs the watcher and starts a fetch.
		if (lSInitValue != null && lSInitValue.length() > 0) {
			((TextView) ((View) poEditor.getParent()).findViewById(R.id.text_input))
					.setText(lSInitValue);
		}
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues,
			FormRemoteRecord poRecord) {
		Bundle loList = poRecord.getCustomData().getBundle(CUSTOM_DATA_LIST);
		// With no selection nothing is put, so "fieldname" is absent from the committed map rather
		// than mapped to an empty list.
		if (loList == null || loList.isEmpty()) {
			return;
		}

		ArrayList<String> loSelected = new ArrayList<String>();
		// Ids are committed in the bundle's key order, not the sorted display order.
		for (String lSKey : loList.keySet()) {
			loSelected.add(lSKey);
		}
		poCommitedValues.put(poRecord.getFieldValue("fieldname"), loSelected);
	}
}
