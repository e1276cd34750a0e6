package net.soltebex.android.layout;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewStub;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.diaappadsstandard.R;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;

public class SideAdLayout implements IAdLayout {

	// The ad component id to use for this layout
	public static final String PARAM_ID = "id";
	// The ad impl to use
	public static final String PARAM_AD_IMPL = "impl";
	// The records (list of eligible records for this ad)
	public static final String PARAM_AD_SUB_REMOTE_RECORDS = "records";

	@Override
	public void configureActivity(IAdImpl poAdImpl, IIdentifier poIdentifier, AdSubRemoteRecords poRecords, Activity poActivity, View poRootView) {
		View loAdView = poRootView.findViewById(R.id.ad_container);
		// A root view without the ad container gets no ad, only a warning naming the record.
		if (loAdView == null) {
			Log.w("DiaAppLib", "Layout for record \u00a7 not compatible with side ad", poIdentifier.toURI());
			return;
		}
		// Test if we should display the ad at all
		AdSubRemoteRecord adSubRecord = ConditionsToolkit.getEligibleRecord(poRecords, poActivity);
		// When no record is eligible, GONE hides the container and frees its space.
		if (adSubRecord == null) {
			// We shouldn't display the side ad
			loAdView.setVisibility(View.GONE);
			return;
		}

		// On first use the container is still a ViewStub. Inflation replaces the stub in the
		// hierarchy, so the inflated view is looked up again and must carry the same id.
		if (loAdView instanceof ViewStub) {
			// Inflate ad
			poAdImpl.createView(poActivity, (ViewStub) loAdView, poIdentifier, adSubRecord, null);
			loAdView = poRootView.findViewById(R.id.ad_container);
		}
		// Show the side ad
		loAdView.setVisibility(View.VISIBLE);
		// The ad spans the full screen width and is 48 dp tall; at a density of 2.0 that is 96 px.
		final Point loAdSize = new Point(Toolkit.getScreenSize().x, Toolkit.getDipToPixels(48.0F));
		poAdImpl.configureView(poActivity, loAdView, poIdentifier, adSubRecord, loAdSize);
	}

}
