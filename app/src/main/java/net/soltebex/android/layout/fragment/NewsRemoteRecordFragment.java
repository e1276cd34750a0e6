package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.LayoutToolkit;

/**
 * Sample implementation of a Fragment with {@link RemoteRecord}(s) loading and display.<br>
 * This implementation shows how to use a simple Fragment layout and loads a record from a News datasource.<br>
 * Uses the same actionbar as its parent Activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsRemoteRecordFragment extends RemoteRecordFragment {
    /**
     * Keys looked up in the loaded record; each must match a field name the record carries.
     */
    private static final String RECORDFIELD_DATE = "date";
    private static final String RECORDFIELD_TITLE = "title";
    private static final String RECORDFIELD_LEGEND = "legend";
    private static final String RECORDFIELD_IMAGE = "image";
    private static final String RECORDFIELD_CONTENT = "content";

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {
        // Create the Fragment view from the News layout
        return poInflater.inflate(R.layout.page_layout_news, null);
    }

    /** {@inheritDoc} */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRecordLoaded(RemoteRecord poRecord) {
        // The base class sets up the ads view first, then the News fields are filled.
        super.onRecordLoaded(poRecord);

        // Get the Fragment view
        final View loPageLayoutView = this.getView();

        // Fill fields
        LayoutToolkit.fillView(loPageLayoutView.findViewById(R.id.date),
            poRecord, RECORDFIELD_DATE);
        // The layout's title view must be a TextView for this cast.
        final TextView loTitleView = (TextView)loPageLayoutView.findViewById(R.id.title);
        LayoutToolkit.fillView(loTitleView, poRecord, RECORDFIELD_TITLE);
        // Set after filling so the title can wrap over several lines.
        loTitleView.setSingleLine(false);
        View loImageView = loPageLayoutView.findViewById(R.id.image);
        // The image view is optional in the layout; without it no image is loaded.
        if (loImageView != null) {
            LayoutToolkit.loadImage(poRecord.getId(),
                poRecord.getFieldValue(RECORDFIELD_IMAGE),
                (ImageView)loImageView, loPageLayoutView, R.drawable.default_images_placeholder);
        }
        LayoutToolkit.fillView(loPageLayoutView.findViewById(R.id.legend),
            poRecord, RECORDFIELD_LEGEND);
        LayoutToolkit.fillView(loPageLayoutView.findViewById(R.id.content),
            poRecord, RECORDFIELD_CONTENT);

        // Setup progress
        loPageLayoutView.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        // The page is shown only after every field is filled, so a half-filled page never appears.
        loPageLayoutView.findViewById(R.id.pageContainer).setVisibility(View.VISIBLE);
    }
}
