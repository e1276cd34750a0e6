/*
 * Builds a query-string filter of the form name=date from the last data-check date stored for an
 * identifier. resolveFilter reads that date once from CacheDao. If none is stored it falls back to
 * the application's last update date and stores it. The date then stays in memory until resetCache
 * clears it. Only the parameter name is written to and read from a Parcel, so an unparceled filter
 * starts with no identifier and no cached date.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.CacheDao;

public class LastDataCheckDynamicIdentifierFilter implements IDynamicIdentifierFilter {

	private static final long serialVersionUID = 0L;

	public static final Parcelable.Creator<LastDataCheckDynamicIdentifierFilter> CREATOR = new Parcelable.Creator<LastDataCheckDynamicIdentifierFilter>() {

		@Override
		public LastDataCheckDynamicIdentifierFilter createFromParcel(Parcel poParcel) {
			return new LastDataCheckDynamicIdentifierFilter(poParcel);
		}

		@Override
		public LastDataCheckDynamicIdentifierFilter[] newArray(int piSize) {
			return new LastDataCheckDynamicIdentifierFilter[piSize];
		}

	};

	private String cSParamName;
	private IIdentifier coIdentifier;
	/**
	 * Memoized check date; null means the next resolveFilter must look it up again through
	 * CacheDao.
	 */
	private Date coLastCheckDate;

	public LastDataCheckDynamicIdentifierFilter() {
	}

	protected LastDataCheckDynamicIdentifierFilter(Parcel poParcel) {
		this.cSParamName = poParcel.readString();
	}

	@Override
	public void setParamName(String pSName) {
		this.cSParamName = pSName;
	}

	@Override
	public String getParamName() {
		return this.cSParamName;
	}

	@Override
	public void setIdentifier(IIdentifier poIdentifier) {
		this.coIdentifier = poIdentifier;
	}

	@Override
	public IIdentifier getIdentifier() {
		return this.coIdentifier;
	}

	@Override
	public void resetCache() {
		this.coLastCheckDate = null;
	}

	@Override
	public String resolveFilter() {
		if (this.coLastCheckDate == null) {
			CacheDao loCacheDao = CacheDao.getInstance();
			try {
				// A stored value that cannot be parsed is treated like a missing one and falls
				// through to the fallback below.
				this.coLastCheckDate = loCacheDao.getStateDateValue(this.coIdentifier, "lastDataCheck");
			} catch (ParseException leParse) {
				// nothing to do here
			}
			if (this.coLastCheckDate == null) {
				this.coLastCheckDate = DiaappApplication.getInstance().getLastUpdateDate();
				// Storing the fallback under the same "lastDataCheck" key lets the next lookup
				// find a value instead of falling back again.
				loCacheDao.setStateDateValue(this.coIdentifier, "lastDataCheck", this.coLastCheckDate);
			}
		}
		String lSDate;
		// The formatter is a shared static, so its use is serialized across callers.
		synchronized (CacheDao.MYSQL_FORMAT) {
			lSDate = CacheDao.MYSQL_FORMAT.format(this.coLastCheckDate);
		}
		String lSFilter = null;
		try {
			// The formatted date is URL-encoded, so for example a space becomes "+" and a colon
			// becomes "%3A" in the filter value.
			lSFilter = this.cSParamName + "=" + URLEncoder.encode(lSDate, "UTF-8");
		} catch (UnsupportedEncodingException leUns) {
			// UTF-8 is always supported
		}
		return lSFilter;
	}

	@Override
	public void writeToParcel(Parcel poDest, int piFlags) {
		poDest.writeString(cSParamName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
