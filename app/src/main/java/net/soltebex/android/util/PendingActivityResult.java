package net.soltebex.android.util;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encapsulate the pending activity result into a single object. Useful to keep result information until activity is ready to resume.
 * Supports being used from one activity to the next as well as this can be serialized/deserialized.
 * 
 */
public class PendingActivityResult implements Parcelable {


	/**
	 * Parcelable requires a static field named CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<PendingActivityResult> CREATOR = new Parcelable.Creator<PendingActivityResult>() {
		@Override
		public PendingActivityResult createFromParcel(Parcel poIn) {
			return new PendingActivityResult(poIn);
		}

		@Override
		public PendingActivityResult[] newArray(int piSize) {
			return new PendingActivityResult[piSize];
		}
	};

	private final int ciRequestCode;
	private final int ciResultCode;
	private final Intent coIntent;

	public PendingActivityResult(int piRequestCode, int piResultCode, Intent poIntent) {
		super();

		ciRequestCode = piRequestCode;
		ciResultCode = piResultCode;
		coIntent = poIntent;
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: request code, result code,
	 * then intent. A change to one method needs the same change in the other. The intent may be
	 * null.
	 */
	public PendingActivityResult(Parcel poParcel) {
		super();

		// request
		ciRequestCode = poParcel.readInt();

		// result
		ciResultCode = poParcel.readInt();

		// intent data
		coIntent = (Intent) poParcel.readParcelable(Intent.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Returns 0 because no special objects such as file descriptors are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel poDest, int piFlags) {
		// request
		poDest.writeInt(ciRequestCode);

		// result
		poDest.writeInt(ciResultCode);

		// intent data
		poDest.writeParcelable(coIntent, piFlags);
	}

	/**
	 * @return the request code requested
	 */
	public int getRequestCode() {
		return ciRequestCode;
	}

	/**
	 * @return the result code received
	 */
	public int getResultCode() {
		return ciResultCode;
	}

	/**
	 * @return the provided intent data
	 */
	public Intent getIntent() {
		return coIntent;
	}

}
