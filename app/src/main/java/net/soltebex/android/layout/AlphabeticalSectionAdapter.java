package net.soltebex.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

/**
 * Special adpater used to provide an alphabetical sort and to manage section
 * indexer both on list views and on fast scrollers.
 * <p>
 * Attention: this only works with Records (the extended attribute fieldIndex
 * is especially used, "title" is the default field).
 * </p>
 */
public class AlphabeticalSectionAdapter extends DynamicRecordAdapter implements SectionIndexer {
	/**
	 * Slot 0 holds the '#' section for records that do not start with A to Z. Slots 1 to 26 hold A
	 * to Z, so letter c lives at index c - 'A' + 1.
	 */
	private final Section[] caoSections = new Section[27];

	public AlphabeticalSectionAdapter(RemoteRecords<? extends RemoteRecord> poRecords) {
		super(poRecords);
	}

	private static class Section {
		private final String cSSectionName;
		private final int ciIndexInList;

		Section(char pcSectionName, int piIndexInList) {
			cSSectionName = Character.toString(pcSectionName);
			ciIndexInList = piIndexInList;
		}
		
		public int getIndex() {
			return ciIndexInList;
		}
		
		@Override
		public String toString() {
			return cSSectionName;
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRecords(RemoteRecords<? extends RemoteRecord> poRecords) {
		super.setRecords(poRecords);

		if (poRecords != null && caoRecords != null) {
			// On Trie les enregistrements dans le tableau d'index
			String lSIndexOnField = poRecords.getFieldValue("fieldIndex");
			if (lSIndexOnField == null) {
				lSIndexOnField = "title"; //$NON-NLS-1$
			}
			final String lSFinalIndexOnField = lSIndexOnField;
			// Sort order puts records without a value first, then values whose upper-cased first
			// character is outside A to Z, then values starting with A to Z. Within each group,
			// records are ordered by upper-cased String.compareTo. Each non-null value needs at
			// least one character for charAt(0).
			Arrays.sort(caoRecords, new Comparator<RemoteRecordEntry>() {
				@Override
				public int compare(RemoteRecordEntry poLeftRecord, RemoteRecordEntry poRightRecord) {
					// Starting at 1 places the left record after a right record without a value.
					// It also places a letter-led left record after a right record that does not
					// start with a letter.
					int liResult = 1;
					String lSLeftName = poLeftRecord.getRemoteRecord().getFieldValue(lSFinalIndexOnField);
					String lSRightName = poRightRecord.getRemoteRecord().getFieldValue(lSFinalIndexOnField);
					if (lSRightName == null && lSLeftName == null) {
						liResult = 0;
					} else if (lSRightName != null) {
						if (lSLeftName == null) {
							liResult = -1;
						} else {
							lSLeftName = lSLeftName.toUpperCase();
							lSRightName = lSRightName.toUpperCase();
							char lcLeftChar = lSLeftName.charAt(0);
							char lcRightChar = lSRightName.charAt(0);
							if (lcLeftChar < 'A' || lcLeftChar > 'Z') {
								if (lcRightChar < 'A' || lcRightChar > 'Z') {
									liResult = lSLeftName.compareTo(lSRightName);
								} else {
									liResult = -1;
								}
							} else {
								if (lcRightChar >= 'A' && lcRightChar <= 'Z') {
									liResult = lSLeftName.compareTo(lSRightName);
								}
							}
						}
					}
					return liResult;
				}
			});

			// On initialise le tableau des sections
			char lcChar = '#';
			caoSections[0] = new Section(lcChar, 0);

			// Walks the sorted records and opens every letter up to this record's first letter at
			// this index, so letters without records share the next record's position. Example:
			// sorted "1st", "Apple", "Cat" give # at 0, A at 1, and B and C at 2.
			for (int i = 0; i < caoRecords.length; i++) {
				String lSValue = caoRecords[i].getRemoteRecord().getFieldValue(lSIndexOnField);
				// Records without value are sorted first, in the '#' section
				if (lSValue == null) {
					continue;
				}
				char lcFirstLetter = Character.toUpperCase(lSValue.charAt(0));

				if (lcChar == '#') {
					if (lcFirstLetter >= 'A' && lcFirstLetter <= 'Z') {
						lcChar = 'A';
						caoSections[1] = new Section(lcChar, i);
						if (lcFirstLetter > lcChar) {
							while (lcFirstLetter > lcChar) {
								lcChar = ++lcChar;
								caoSections[lcChar - 'A' + 1] = new Section(lcChar, i);
							} 
						}
					}
				} else if (lcFirstLetter > lcChar) {
					while (lcFirstLetter > lcChar) {
						lcChar = ++lcChar;
						caoSections[lcChar - 'A' + 1] = new Section(lcChar, i);
					} 
				}
			}
			// Letters after the last one found point to caoRecords.length; in the example, D to Z
			// get 3.
			if (lcChar == '#') {
				lcChar = 'A' - 1;
			}
			while (lcChar < 'Z') {
				lcChar = ++lcChar;
				caoSections[lcChar - 'A' + 1] = new Section(lcChar, caoRecords.length);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPositionForSection(int piSection) {
		// A slot not yet filled by setRecords maps to position 0.
		return caoSections[piSection] == null ? 0 : caoSections[piSection].getIndex();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSectionForPosition(int piPosition) {
		// Returns the section before the first one starting past the position, or the last section
		// if none does. With several sections at one position, this is the last of them; in the
		// example, position 2 gives 3 (C). A null slot yields 0.
		int liSection = caoSections.length - 1;

		for (int i = 0; i < caoSections.length; i++) {
			if (caoSections[i] == null) {
				liSection = 0;
				break;
			} else if (caoSections[i].getIndex() > piPosition) {
				liSection = i - 1;
				break;
			}
		}

		return liSection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int piPosition, View poViewToRecycle, ViewGroup poParent) {
		View loView = null;
		
		if (caoRecords != null) {
			loView = super.getView(piPosition, poViewToRecycle, poParent);
	
			// The cast requires the configuration that createView puts on the wrapping layout's
			// tag.
			AlphabeticalItemViewConfiguration loConfig = (AlphabeticalItemViewConfiguration) loView.getTag();

			// Every slot must be filled by setRecords at this point. Sections are in ascending
			// position order, so the scan stops once a section starts past this row.
			for (int i = 0; i < caoSections.length; i++) {
				int liIndex = caoSections[i].getIndex();
				if (liIndex == piPosition) {
					Section loSection = caoSections[i];
					
					// When several sections begin at the same position, the
					// last one is displayed
					while (i + 1 < caoSections.length) {
						i++;
						if (caoSections[i].getIndex() == piPosition) {
							loSection = caoSections[i];
						} else {
							break;
						}
					}

					TextView loTitleView = loConfig.getSectionTitleView();
					loTitleView.setText(loSection.toString());
					loTitleView.setVisibility(View.VISIBLE);
					return loView;
				} else if (liIndex > piPosition) {
					break;
				}
			}

			// Rows that do not start a section hide the title, so a recycled view does not keep an
			// earlier title.
			loConfig.getSectionTitleView().setVisibility(View.GONE);
		}
		
		return loView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getSections() {
		// SectionIndexer shows each entry's toString, so the fast scroller displays the single
		// letter or '#'.
		return caoSections;
	}

	/**
	 * This class customizes the parent class ({@link ItemViewConfiguration}) to
	 * request more values for fields which are dedicated to configure
	 * sections.
	 */
	private static class AlphabeticalItemViewConfiguration extends ItemViewConfiguration {
		private TextView coSectionTitleView;

		public AlphabeticalItemViewConfiguration(String pSLayout, IViewHolder poViewHolder) {
			super(pSLayout, poViewHolder);
		}

		public void setSectionTitleView(TextView poView) {
			coSectionTitleView = poView;
		}

		/**
		 * Returns the view which is displayed at the top of the item view to
		 * show the section title.
		 */
		public TextView getSectionTitleView() {
			return coSectionTitleView;
		}
	}

	/**
	 * For AlphabeticalSectionAdapter, we need more information inside the view
	 * configurator instance for sections. So we create a layout
	 * (android.widget.LinearLayout) which contains parts for sections and the
	 * representation of the item view.
	 */
	@Override
	protected View createView(RemoteRecord poRecord, int piPosition, ViewGroup poParent) {
		View loView = super.createView(poRecord, piPosition, poParent);

		LinearLayout loLayout = new LinearLayout(poParent.getContext());
		loLayout.setOrientation(LinearLayout.VERTICAL);
		
		AlphabeticalItemViewConfiguration loConfiguration = (AlphabeticalItemViewConfiguration) loView.getTag();
		// getView reads the configuration from the returned view's tag, so the wrapper must carry
		// the item's tag.
		loLayout.setTag(loConfiguration);
		
		LayoutInflater loInflater= (LayoutInflater) loView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView loSeparator = (TextView) loInflater.inflate(R.layout.adapter_directorylist_separator, null);
		loLayout.addView(loSeparator);

		loConfiguration.setSectionTitleView(loSeparator);

		// Height 0 with weight 1 lets the item take the vertical space left after the separator.
		loLayout.addView(loView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));

		return loLayout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ItemViewConfiguration getItemConfiguration(View poView) {
		return new AlphabeticalItemViewConfiguration(this.cSItemsLayout, this.coItemsLayout.getViewHolder(poView));
	}

}
