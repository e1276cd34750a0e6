/*
 * Builds a grid of tappable icon buttons from a loaded record collection on the support fragment
 * base, with an optional title, background image and header image above the grid. onCreateView
 * inflates the page layout, and onRecordLoaded fills it once the base class has handled the
 * record. It sizes the header from the screen, works out columns and cell width, then adds
 * horizontal rows of buttons. Each button's tag is its record index, which the shared click
 * listener uses to open that record; configureButtonStyle lets subclasses restyle the buttons.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Toolkit;

/**
 * Icons List Record Loader Fragment.
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class IconsListRemoteRecordFragmentV4 extends RemoteRecordFragmentV4
{
    /**
     * Field names read from the collection record; the title name is also read from each child
     * record for its button label.
     */
    private static final String RECORDFIELD_IMAGE = "headimage";
    private static final String RECORDFIELD_BACKGROUND_IMAGE = "backgroundimage";
    private static final String RECORDFIELD_TITLE = "title";


    /**
     * One listener for every button; the tag is the child index within the collection that
     * coLoaderCallbacks currently holds.
     */
    private View.OnClickListener coClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View poView) {
            // Unboxing assumes the tag is the Integer set in the build loop.
            int liId = (Integer) poView.getTag();
            RemoteRecords<RemoteRecord> loRecord = (RemoteRecords<RemoteRecord>) coLoaderCallbacks.getRecord();
            // With no registered page layout for the collection's layout id, only the tapped child
            // is shown; otherwise that layout receives the whole collection and the index.
            IPageLayout loLayout = DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
            
            if (loLayout == null)
            {
                LayoutToolkit.showRecord(getActivity(), loRecord.getRecord(liId));
            }
            else
            {
                loLayout.openRecord(getActivity(), loRecord, liId);
            }
        }
    };



    /**
     * Inflated without a parent; container and savedInstanceState are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.page_layout_iconslist, null);
    }


    @Override
    public void onRecordLoaded(final RemoteRecord poRemoteRecord)
    {
        // The base class handles the record first; getView() must be non-null here, and a record
        // that is not a RemoteRecords collection makes the cast throw ClassCastException.
        super.onRecordLoaded(poRemoteRecord);

        final View loView = getView();
        RemoteRecords<RemoteRecord> loRecords = (RemoteRecords<RemoteRecord>) poRemoteRecord;
        IIdentifier loId = loRecords.getId();        
        int liCount = loRecords.size();
        
        
        Context loContext = loView.getContext();

        // Set layout title.
         String lSTitle = poRemoteRecord.getFieldValue(IconsListRemoteRecordFragmentV4.RECORDFIELD_TITLE);
        TextView loTitle = (TextView) loView.findViewById(R.id.title);
        // The title is shown only if both the view and the field exist; otherwise the view keeps
        // its layout visibility.
        if (loTitle != null && lSTitle != null)
        {
            loTitle.setVisibility(View.VISIBLE);
            loTitle.setText(lSTitle);
        }
       
        // Background
        View loImageView = loView.findViewById(R.id.backgroundimage);
        if (loImageView != null)
        {
            // The background load is requested whenever the view exists, even with a null field,
            // at natural size and with no placeholder.
            loImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadBitmapInImageView(loId.hashCode(), poRemoteRecord.getFieldValue(IconsListRemoteRecordFragmentV4.RECORDFIELD_BACKGROUND_IMAGE), loId, ImageLoader.NATURAL_SIZE, ImageLoader.NATURAL_SIZE, (ImageView) loImageView, ImageLoader.NO_PLACEHOLDER);
        }
        
        // The header gets a third of the screen height in landscape and a quarter in portrait,
        // e.g. 1920 px tall portrait gives 480 px; the rest is the list height.
        Point loSize = Toolkit.getScreenSize();
        int liHeaderSize;
        if (loSize.x > loSize.y)
        {
            // Landscape
        	liHeaderSize = loSize.y / 3;
        }
        else
        {
            // Portrait
        	liHeaderSize = loSize.y / 4;
        }         

        // Header image
        loImageView = loView.findViewById(R.id.headerimage);
        if (loImageView != null)
        {
            String lSImageURI = poRemoteRecord.getFieldValue(IconsListRemoteRecordFragmentV4.RECORDFIELD_IMAGE);
            // The header image is shown, at full width and the header height, only for a non-empty
            // URI.
            if (lSImageURI != null && lSImageURI.length() > 0)
            {
                loImageView.setVisibility(View.VISIBLE);
                loImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, liHeaderSize));
                ImageLoader.getInstance().loadBitmapInImageView(loId.hashCode(), lSImageURI, loId, ImageLoader.NATURAL_SIZE, ImageLoader.NATURAL_SIZE, (ImageView) loImageView, ImageLoader.NO_PLACEHOLDER);
            }
        }
        
        // Progress is hidden and the list container shown before choosing between the empty view
        // and the icons.
        loView.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        loView.findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        
        if (liCount == 0)
        {
            loView.findViewById(R.id.listDirectContainer).setVisibility(View.GONE);
            loView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
        else
        {
            loView.findViewById(R.id.listDirectContainer).setVisibility(View.VISIBLE);
            loView.findViewById(android.R.id.empty).setVisibility(View.GONE);
            
            String lSPreferredIconsCount = loRecords.getFieldValue("preficonscount");
            int liPreferredIconsCount;
            if (lSPreferredIconsCount == null)
            {
            	// The default is three per row, and a non-numeric value keeps three; any parsed
            	// integer, including zero or a negative value, is used as is until the clamp
            	// below.
            	liPreferredIconsCount = 3;
            }
            else
            {
            	liPreferredIconsCount = 3;
            	try
            	{
            		liPreferredIconsCount = Integer.parseInt(lSPreferredIconsCount);
            	}
            	catch (NumberFormatException e) {}
            }

            // Compute number of columns for grid, each button won't be less than 96dp (minSize)
            // and will have a vertical size not greater than the list height
            if (loSize.x > loSize.y)
            { //Landscape
            	// Landscape multiplies by the aspect ratio, e.g. 3 on 1920x1080 gives
            	// (int)(3*1.78)=5.
            	liPreferredIconsCount = (int) (liPreferredIconsCount * ((double)loSize.x / loSize.y));
            }
        	// Clamped to at least one column and at most the record count, so a parsed zero or
        	// negative preference still yields one column.
        	int liIconsCountPerRow = Math.max(1, Math.min(liCount, liPreferredIconsCount));
            int liListHeight = loSize.y - liHeaderSize;
            
            // dp values converted to pixels; at density 3 these are 12, 18 and 72 px.
            int liButtonPadding = Toolkit.getDipToPixels(4.0F);
            int liImgPadding = Toolkit.getDipToPixels(6.0F);
            int liFooterPadding = Toolkit.getDipToPixels(24.0F);
            
            int liIconCellWidth;
            int liIconsImageSize;
            // Integer division already truncates, e.g. 1080 px over 3 columns gives 360 px.
            int liEvenCellWidth = ((int)Math.floor(loSize.x / liIconsCountPerRow));
            // Example in landscape 1920x1080 at density 3 with one column: 1920+72 > 720, so the
            // image is 0.6*(720-72)=388, the cell 388+(12+18)*2=448, columns min(count, 4), and
            // cells 1920/4=480.
            if (liEvenCellWidth + liFooterPadding > liListHeight)
            {
            	// Icons would be taller than the list: fit them to the list height
            	liIconsImageSize = (int) (0.6 * (liListHeight - liFooterPadding));
            	liIconCellWidth = liIconsImageSize + (liButtonPadding + liImgPadding) * 2;
            	
                // Recompute
            	liIconsCountPerRow = Math.min(liCount, loSize.x / liIconCellWidth);
            	liIconCellWidth = loSize.x / liIconsCountPerRow;
            }
            else
            {
            	liIconCellWidth = liEvenCellWidth;
            	// The image is 60% of the cell width inside the button padding, e.g.
            	// 0.6*(360-24)=201.
            	liIconsImageSize = (int) (0.6 * (liIconCellWidth - liButtonPadding * 2));
            }

            // Test min width
            int liMinSize = Toolkit.getDipToPixels(96.0F);
            int liHorizontallySpacing = 0;
            // Below 96 dp the cell is widened, columns drop and the leftover is shared; e.g. 1080
            // px with 5 columns gives 216 < 288, so 3 columns plus 72 px each.
            if (liIconCellWidth < liMinSize)
            {
            	liIconCellWidth = liMinSize;
            	liIconsImageSize = (int) (0.6 * (liIconCellWidth - liButtonPadding * 2));
            	
                // Recompute
            	liIconsCountPerRow = loSize.x / liIconCellWidth;
            	liHorizontallySpacing = (loSize.x - (liIconCellWidth * liIconsCountPerRow)) / liIconsCountPerRow;
            }
            
            // Set list
            LinearLayout loListLayout = (LinearLayout) loView.findViewById(android.R.id.list);

            // Remove previously added icons
            loListLayout.removeAllViews();

            LinearLayout loRowLayout = null;
            int liColumnCount = 0, i;
            for (i = 0; i < liCount; i++)
            {
                final RemoteRecord loRecord = loRecords.getRecord(i);
                // A new row starts when the column counter is zero, and it resets once a row is
                // full, so the last row may be partial.
                if (liColumnCount == 0)
                {
                	// New line
                	loRowLayout = new LinearLayout(loContext);
                	loRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                	loListLayout.addView(loRowLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                Button loIconButton = new Button(loContext);
                // The hook runs before text, drawables and padding are set, so those later calls
                // take precedence.
                configureButtonStyle(loContext, loIconButton);

                loIconButton.setText(loRecord.getFieldValue(IconsListRemoteRecordFragmentV4.RECORDFIELD_TITLE));
                loIconButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                loIconButton.setCompoundDrawablePadding(liImgPadding);

                String lSIcon = loRecord.getFieldValue("img");
                // If image is not set use default icon
                if (lSIcon != null && lSIcon.length() != 0)
                {
                    // Remote icons load at the computed square size into the top compound
                    // drawable.
                    ImageLoader.getInstance().loadBitmapAsCompoundDrawable(loId.hashCode(), loRecord.getFieldValue("img"), loId, liIconsImageSize, liIconsImageSize, loIconButton, ImageLoader.ECompoundDrawableLocation.TOP);
                }
                else
                {
                    // The placeholder is scaled so its longer side equals liIconsImageSize,
                    // keeping its aspect; e.g. 200x100 gives factor 0.5 and 201x100 at size 201.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_images_placeholder);
                    float factor = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    int width, height;

                    if (factor > 1.0f)
                    { // Height > Width => fit height and resize width (scaled)
                        width = (int) (liIconsImageSize / factor);
                        height = liIconsImageSize;
                    }
                    else
                    {
                        // Fit width and resize height (scaled)
                        width = liIconsImageSize;
                        height = (int) (liIconsImageSize * factor);
                    }

                    Drawable defaultDrawable;
                    Drawable[] drawables = loIconButton.getCompoundDrawables();
                   
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    defaultDrawable = new BitmapDrawable(getResources(), bitmap);

                    // Only the top drawable is replaced; the other three existing drawables are
                    // kept, sized by their intrinsic bounds.
                    loIconButton.setCompoundDrawablesWithIntrinsicBounds(drawables[0], defaultDrawable, drawables[2], drawables[3]);
                }

                // Padding comes after the hook so a background set there does not leave its own
                // padding.
                loIconButton.setPadding(liButtonPadding, liButtonPadding, liButtonPadding, liButtonPadding);
                loIconButton.setOnClickListener(coClickListener);
                // The index tag is read back by coClickListener.
                loIconButton.setTag(i);

                // Cell width plus any spacing from the minimum-width case; the height wraps icon
                // and label.
                loRowLayout.addView(loIconButton, liIconCellWidth + liHorizontallySpacing, LinearLayout.LayoutParams.WRAP_CONTENT);
                liColumnCount++;
                if (liColumnCount == liIconsCountPerRow)
                {
                	liColumnCount = 0;
                }
            }
        }
    }


    /**
     * Can be overridden to modify buttons appearance.
     * 
     * @param poContext
     *            the context
     * @param poIconButton
     *            the button which will be appear
     */
    protected void configureButtonStyle(Context poContext, Button poIconButton)
    {
        poIconButton.setTextAppearance(poContext, R.style.Soltebex_ItemsLayout_Icon_Label);
        poIconButton.setBackgroundResource(R.drawable.btn_icon_background);
        // Labels are limited to two lines and ellipsized at the end.
        poIconButton.setMaxLines(2);
        poIconButton.setEllipsize(TextUtils.TruncateAt.END);
    }
}
