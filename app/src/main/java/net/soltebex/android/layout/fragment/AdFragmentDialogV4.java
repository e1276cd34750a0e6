/*
 * Shows an ad in an untitled, cancelable support-library dialog built from the arguments "impl",
 * "id" and "records". When the view is created, the record that ConditionsToolkit finds eligible
 * is handed to the ad implementation, which builds the ad into the ad_container stub. Once the
 * activity exists, the dialog is resized and the ad is configured for 80% of the screen. One
 * listener, shared by the dismiss button and the ad, closes the dialog. With no eligible record
 * the fragment dismisses itself instead.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.diaappadsstandard.R;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.ConditionsToolkit;
import net.soltebex.android.util.Toolkit;

@TargetApi(Build.VERSION_CODES.DONUT)
public class AdFragmentDialogV4 extends DialogFragment {

	private View coAdView;

	@Override
	public void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);

		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {

		View loRootView = poInflater.inflate(R.layout.dialog_ad, poContainer, false);

		final View.OnClickListener loDismissListener = new View.OnClickListener() {

			@Override
			public void onClick(final View poView) {
				AdFragmentDialogV4.this.dismiss();
			}

		};

		// Fixed button
		View loView = loRootView.findViewById(R.id.button_dismiss);
		if (null != loView) {
			loView.setOnClickListener(loDismissListener);
		}

		// Specific Ad Button
		final Bundle loArgs = getArguments();
		final IAdImpl loAdImpl = loArgs.getParcelable("impl");
		final IIdentifier loIdentifier = loArgs.getParcelable("id");
		final AdSubRemoteRecords loRecords = loArgs.getParcelable("records");
		final AdSubRemoteRecord loEligibleRecord = ConditionsToolkit.getEligibleRecord(loRecords, getActivity());

		if (null == loEligibleRecord) {
			// No dialog to fill: onActivityCreated leaves the dropped dialog alone
			setShowsDialog(false);
			dismiss();
			// No view has been set while onCreateView runs, so nothing is returned and
			// onActivityCreated stops early.
			loRootView = super.getView();
		} else {

			coAdView = loAdImpl.createView(getActivity(), (ViewStub) loRootView.findViewById(R.id.ad_container), loIdentifier, loEligibleRecord,
					loDismissListener);
		}

		return loRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// No view when the dialog was dismissed for lack of an eligible record
		if (null == getView()) {
			return;
		}

		final Point loScreenSize = Toolkit.getScreenSize();

		final ViewGroup.LayoutParams params = getView().getLayoutParams();
		// Each side is 80% of the screen, e.g. 720x1280 gives 576x1024, matching the Point given
		// to configureView.
		params.width = (int) (loScreenSize.x * 0.80);
		params.height = (int) (loScreenSize.y * 0.80);

		final Bundle loArgs = getArguments();
		final IAdImpl loAdImpl = loArgs.getParcelable("impl");
		final IIdentifier loIdentifier = loArgs.getParcelable("id");
		final AdSubRemoteRecords loRecords = loArgs.getParcelable("records");
		// Looked up again from the arguments, because the fragment keeps only the ad view between
		// the two callbacks.
		final AdSubRemoteRecord loEligibleRecord = ConditionsToolkit.getEligibleRecord(loRecords, getActivity());

		loAdImpl.configureView(getActivity(), coAdView, loIdentifier, loEligibleRecord, new Point((int) (loScreenSize.x * 0.80),
				(int) (loScreenSize.y * 0.80)));
	}
}
