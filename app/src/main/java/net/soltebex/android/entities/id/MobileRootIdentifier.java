/*
 * Wraps a peer identifier that init builds by resolving a relative URL against the application's
 * main URI. When that URI is missing, or the configured locale no longer matches the device
 * default, init first bootstraps the URIs. Once a peer is set, every accessor, filter and cache
 * call is forwarded to it. While no peer is set, those calls throw IllegalStateException. equals
 * and hashCode follow the peer when present and plain object identity otherwise. The peer is the
 * only state written to a Parcel.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Locale;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.util.Log;

/**
 * {@link MobileRootIdentifier} is a proxy that resolves its URL against the
 * main app URI and delegates any call to an {@link IIdentifier} <i>peer</i>.
 */
public class MobileRootIdentifier implements IIdentifier {

	private static final long serialVersionUID = 0L;

	public static final Parcelable.Creator<MobileRootIdentifier> CREATOR = new Parcelable.Creator<MobileRootIdentifier>() {

		@Override
		public MobileRootIdentifier createFromParcel(Parcel poParcel) {
			return new MobileRootIdentifier(poParcel);
		}

		@Override
		public MobileRootIdentifier[] newArray(int piSize) {
			return new MobileRootIdentifier[piSize];
		}

	};

	/**
	 * The <i>peer</i> to delegate any call.
	 */
	private IIdentifier coPeerId;

	public MobileRootIdentifier() {
	}

	protected MobileRootIdentifier(Parcel poParcel) {
		// Reads the peer written by writeToParcel, which is null if init never set one.
		coPeerId = poParcel.readParcelable(IIdentifier.class.getClassLoader());
	}

	@Override
	public void init(String pSDAOType, String pSURL) {
		DiaappApplication loApplication = DiaappApplication.getInstance();
		// Bootstraps again when the main URI is unknown or the device locale differs from the one
		// recorded at the last registration, so the URIs are registered anew for the current
		// locale.
		if (loApplication.getAppURI(EAppURI.MAIN_URI) == null || !loApplication.getConfiguredLocale().equals(Locale.getDefault())) {
			String lSURI = loApplication.getConfigurationValue("config_bootstrap_uri");
			IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
			// Without a DAO for the bootstrap URI nothing can be registered, so init returns and
			// leaves the peer as it was.
			if (loDao == null) {
				Log.e("DiaAppLib", "DAO unavailable : " + lSURI);
				return;
			}
			try {
				loDao.registerAppURIs(lSURI);
			} catch (DaoException leDao) {
				Log.e("DiaAppLib", "Unable to load content", leDao);
				return;
			}
			// The locale is recorded only after registration succeeds, so a failed attempt is
			// retried on the next init.
			loApplication.updateConfiguredLocale();
		}
		String lSAppURI = loApplication.getAppURI(EAppURI.MAIN_URI);
		// Registration can finish without supplying a main URI; in that case the peer stays as it
		// was.
		if (lSAppURI == null) {
			Log.w("DiaAppLib", "Main app URI unavailable");
			return;
		}
		try {
			// pSURL is parsed relative to the parsed main URI; a ParseException from either parse
			// leaves the peer unchanged.
			coPeerId = Identifier.parseURI(pSURL, Identifier.parseURI(lSAppURI));
		} catch (ParseException leParse) {
			Log.e("DiaAppLib", "Unable to parse URI : " + pSURL, leParse);
			return;
		}
	}

	@Override
	public String getConnectorPrefix() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getConnectorPrefix();
	}

	@Override
	public String getId() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getId();
	}

	@Override
	public String getFilter() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getFilter();
	}

	@Override
	public String getFragment() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getFragment();
	}

	@Override
	public String getLastIdPart() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getLastIdPart();
	}

	@Override
	public String getParentPart() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getParentPart();
	}

	@Override
	public String getDAOType() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.getDAOType();
	}

	@Override
	public String toURI() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.toURI();
	}

	@Override
	public URL toURL() throws MalformedURLException {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.toURL();
	}

	@Override
	public String toString() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.toString();
	}

	@Override
	public boolean isSameConnector(IIdentifier poId) {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		return coPeerId.isSameConnector(poId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel poDest, int piFlags) {
		poDest.writeParcelable(coPeerId, piFlags);
	}

	@Override
	public void addDynamicFilter(IDynamicIdentifierFilter poFilter) {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		coPeerId.addDynamicFilter(poFilter);
	}

	@Override
	public void resetCache() {
		if (coPeerId == null) {
			throw new IllegalStateException();
		}
		coPeerId.resetCache();
	}

	@Override
	public boolean equals(Object poObject) {
		// With a peer present, both comparison and hashing are decided by the peer, so this
		// wrapper hashes the same as the identifier it resolved to.
		return coPeerId == null ? super.equals(poObject) : coPeerId.equals(poObject);
	}

	@Override
	public int hashCode() {
		return coPeerId == null ? super.hashCode() : coPeerId.hashCode();
	}

}
