package net.soltebex.android.layout;

import android.app.Activity;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

/**
 * Base class for page layouts.
 */
public abstract class BasePageLayout extends BaseLayout implements IPageLayout {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canBeEmbeddedInClientFragment() {
		// Page layouts may be embedded in a client fragment unless a subclass overrides this.
		return true;
	}

	/**
	 * {@inheritDoc} Default value is false.
	 */
	@Override
	public boolean isSwipable() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int openRecord(Activity poActivity, RemoteRecord poRecord) {
		showRecord(poActivity, poRecord);
		// -1 means no request identifier, so the caller cannot match a result to this opening.
		return -1; // Cannot provide a request identifier
	}

	/**
	 * Shows the record at the given position of the collection.
	 * 
	 * @see net.soltebex.android.layout.IPageLayout#openRecord(android.app.Activity,
	 *      net.soltebex.android.entities.RemoteRecords, int)
	 */
	@Override
	public int openRecord(Activity poActivity, RemoteRecords<RemoteRecord> poRecordCol, int piPos) {
		// The position is passed on unchecked, so showRecordAt must handle its range.
		showRecordAt(poActivity, poRecordCol, piPos);
		return -1; // Cannot provide a request identifier
	}

	/**
	 * Shows the record through
	 * {@link LayoutToolkit#showRecord(Activity, RemoteRecord)}.
	 */
	protected void showRecord(Activity poActivity, RemoteRecord poRecord) {
		LayoutToolkit.showRecord(poActivity, poRecord);
	}

	abstract protected int showRecordInFragment(Activity poActivity, int piRequestCode, RemoteRecord poRecord);

	abstract protected int showRecordInFragmentAt(Activity poActivity, int piRequestCode, RemoteRecords<RemoteRecord> poRecords, int piPos);
	
	abstract protected void showRecordAt(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPos);
	
}
