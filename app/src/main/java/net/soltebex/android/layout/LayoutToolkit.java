/*
 * Binds record data onto Android views and routes navigation for the page layouts. fillView reads
 * a field's type and value from a RemoteRecord, then picks by type which widget class to cast the
 * view to and how to configure it; fillStringView does the same from a bare type and string.
 * setupAds looks up a layout and an implementation in the application registry for each ad entry
 * of a record and lets the layout configure the activity. The showRecord overloads all end in one
 * method that starts an activity with the record and layout ids as extras. loadImage waits for a
 * layout pass that gives the image's parent a width, then sizes the view and hands the download to
 * ImageLoader.
 */
package net.soltebex.android.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;

import net.soltebex.android.R;
import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.EFieldType;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.SafeLinkMovementMethod;

/**
 * Toolkit par défaut, pour les {@link IPageLayout} existantes dans la librairie
 * diaapp.
 * 
 */
public final class LayoutToolkit {

    /**
     * Private so the class is only used through its static methods.
     */
    private LayoutToolkit() {
    }

    /**
     * Remplit any valid view with a record field value, using its field type
     * 
     * @param theView
     *            The view
     * @param theRecord
     *            The record
     * @param theFieldName
     *            The field name
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void fillView(View theView, RemoteRecord theRecord,
            String theFieldName) {
        // Delegates with a null hint, so an empty field hides the view, except for RATE fields.
        fillView(theView, theRecord, theFieldName, null);
    }

    /**
     * Remplit any valid view with a record field value, using its field type
     * 
     * @param theView
     *            The view
     * @param theRecord
     *            The record
     * @param theFieldName
     *            The field name
     * @param theHint
     *            A text displayed in a text view when the field has no value
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void fillView(View theView, RemoteRecord theRecord,
            String theFieldName, String theHint) {
        // A null view is ignored, but theRecord is dereferenced without a check, so it must be
        // non-null. The field type is read before the value check because the empty branch also
        // needs it.
        if (theView != null) {
            EFieldType type = theRecord.getFieldType(theFieldName);
            if (!theRecord.hasFieldValue(theFieldName)) {
                // An empty RATE field still shows the bar, reset to zero progress; the hint is
                // never used for this type.
                if (type == EFieldType.RATE) {
                    RatingBar aRating = (RatingBar) theView;
                    aRating.setProgress(0);
                    theView.setVisibility(View.VISIBLE);
                } else {
                    // With a hint, theView must be a TextView, and the hint is shown on one
                    // scrolling line. Without a hint the view is set GONE rather than INVISIBLE,
                    // so it takes no space in the layout.
                    if (theHint != null) {
                        TextView aTextOne = (TextView) theView;
                        aTextOne.setSingleLine();
                        aTextOne.setHorizontallyScrolling(true);
                        aTextOne.setText(theHint);
                        theView.setVisibility(View.VISIBLE);
                    } else {
                        theView.setVisibility(View.GONE);
                    }
                }
            } else {
                theView.setVisibility(View.VISIBLE);
                // Each case casts theView to the widget its field type expects; a view whose class
                // does not match the type throws ClassCastException.
                switch (type) {
                case MULTITEXT: {
                    TextView aTextMulti = (TextView) theView;
                    aTextMulti.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                    // Multi-line text wraps and is never truncated, which clears single-line
                    // settings a reused view may still carry from an earlier call.
                    aTextMulti.setHorizontallyScrolling(false);
                    aTextMulti.setEllipsize(null);
                    break;
                }
                case TEXT: {
                    TextView aTextOne = (TextView) theView;
                    // Single line with a marquee that repeats forever (-1); the view is made
                    // focusable because a marquee only scrolls while its view is focused or
                    // selected.
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setHorizontalFadingEdgeEnabled(true);
                    aTextOne.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    aTextOne.setMarqueeRepeatLimit(-1);
                    aTextOne.setFocusable(true);
                    aTextOne.setFocusableInTouchMode(true);
                    aTextOne.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                    break;
                }
                case RATE: {
                    RatingBar aRating = (RatingBar) theView;
                    // A value that cannot be read as an integer leaves the bar at zero instead of
                    // letting the exception escape.
                    try {
                        aRating.setProgress(theRecord
                                .getIntFormattedFieldValue(theFieldName));
                    } catch (NumberFormatException e) {
                        aRating.setProgress(0);
                    }
                    break;
                }
                case BOOLEAN: {
                    CheckBox aCheckbox = (CheckBox) theView;
                    // The raw value is converted by the field type itself, and the box is disabled
                    // so it only displays the state and cannot be toggled.
                    aCheckbox.setChecked(type.convertToBool(theRecord
                            .getFieldValue(theFieldName)));
                    aCheckbox.setEnabled(false);
                    break;
                }
                case HTML: {
                    // The link colour comes from the application resources and serves both
                    // renderings below; a view that is neither a TextView nor a WebView gets no
                    // content here but stays visible.
                    Context aContext = DiaappApplication.getInstance();
                    int aColor = aContext.getResources().getColor(
                            R.color.links);
                    if (theView instanceof TextView) {
                        TextView aTextView = (TextView) theView;
                        aTextView.setHorizontallyScrolling(false);
                        aTextView.setEllipsize(null);
                        aTextView
                                .setMovementMethod(SafeLinkMovementMethod
                                        .getInstance());
                        aTextView
                                .setLinkTextColor(aColor);
                        // Any failure while building the spanned text is logged with the field
                        // name and record id; the view then keeps whatever text it had before.
                        try {
                            aTextView
                                    .setText(theRecord
                                            .getSpannedFormattedFieldValue(theFieldName));
                        } catch (Throwable t) {
                            Log.w("DiaAppLib",
                                    "Error in text in HTML field § / §",
                                    theFieldName, theRecord.getId());
                        }
                    } else if (theView instanceof WebView) {
                        WebView aWebView = (WebView) theView;
                        StringBuilder aStyle = new StringBuilder();
                        // Builds a CSS colour from the packed ARGB int: for 0xFF3366CC the shifts
                        // give red 51, green 102, blue 204 and alpha 255 / 255.0 = 1.0, so the
                        // rule reads "color:rgba(51,102,204,1.0);".
                        aStyle.append("color:rgba(")
                                .append(aColor >> 16 & 0xFF).append(',')
                                .append(aColor >> 8 & 0xFF).append(',')
                                .append(aColor & 0xFF).append(',')
                                .append((aColor >> 24 & 0xFF) / 255.0)
                                .append(");");
                        // The page wraps the field's HTML in a document whose style sheet gives
                        // that colour to links and hovered links.
                        StringBuilder aPage = new StringBuilder();
                        aPage.append("<html><head>")
                                .append("<title></title>")
                                .append("<style type=\"text/css\">")
                                .append("a {").append(aStyle).append("}")
                                .append("a:hover { ").append(aStyle)
                                .append(" }")
                                .append("</style></head><body>");
                        String aHTML = theRecord.getFieldValue(theFieldName);
                        // A null raw value loads a centred placeholder message with no base URL;
                        // otherwise the HTML is loaded against the configured "config_web_context"
                        // base URL, so relative links and images in the field resolve against it.
                        if (aHTML == null) {
                            aPage.append("<p style=\"text-align:center\">Aucune donn&#x00e9;e disponible</p>")
                                    .append("</body></html>");
                            aWebView.loadDataWithBaseURL(
                                    null,
                                    aPage.toString(),
                                    "text/html",
                                    "utf-8",
                                    null);
                        } else {
                            aPage.append(aHTML).append("</body></html>");
                            aWebView.loadDataWithBaseURL(DiaappApplication.getInstance().getConfigurationValue("config_web_context"), aPage.toString(), "text/html", "utf-8", null);
                        }
                        // The settings are applied after loading has started: file access off,
                        // JavaScript and automatic image loading on.
                        WebSettings aSettings = aWebView.getSettings();
                        aSettings.setAllowFileAccess(false);
                        aSettings.setJavaScriptEnabled(true);
                        aSettings.setLoadsImagesAutomatically(true);
                    }
                    break;
                }
                case PHONE: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    // The auto-link mask turns phone numbers in the text into clickable links; the
                    // URL and EMAIL cases below differ only in the mask they set.
                    aTextOne.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    aTextOne.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                    break;
                }
                case URL: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setAutoLinkMask(Linkify.WEB_URLS);
                    aTextOne.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                    break;
                }
                case EMAIL: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                    aTextOne.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                    break;
                }
                default: {
                    // Any other type is shown on one line with marquee ellipsizing, but without
                    // the focus and repeat settings of TEXT.
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    aTextOne.setText(theRecord
                            .getStringFormattedFieldValue(theFieldName));
                }
                }
            }
        }
    }

    /**
     * Remplit any valid view with a record field value, using its field type
     * 
     * @param theView
     *            The view
     * @param theFieldType
     *            The field type
     * @param theFieldValue
     *            The field value
     */
    public static void fillStringView(View theView, EFieldType theFieldType,
            String theFieldValue) {
        // Same type dispatch as fillView, fed a bare string: a null value plays the role of a
        // missing field, and there is no hint.
        if (theView != null) {
            if (theFieldValue == null) {
                if (theFieldType == EFieldType.RATE) {
                    RatingBar aRating = (RatingBar) theView;
                    aRating.setProgress(0);
                    theView.setVisibility(View.VISIBLE);
                } else {
                    theView.setVisibility(View.GONE);
                }
            } else {
                theView.setVisibility(View.VISIBLE);
                // Casts as in fillView; a TEXT value gets the marquee but not the endless repeat
                // or the focus settings.
                switch (theFieldType) {
                case MULTITEXT: {
                    TextView aTextMulti = (TextView) theView;
                    aTextMulti.setText(theFieldValue);
                    aTextMulti.setHorizontallyScrolling(false);
                    aTextMulti.setEllipsize(null);
                    break;
                }
                case TEXT: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setHorizontalFadingEdgeEnabled(true);
                    aTextOne.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    aTextOne.setText(theFieldValue);
                    break;
                }
                // RATE, BOOLEAN and HTML values are never rendered from a string: with a non-null
                // value the view is hidden again right after being made visible above.
                case RATE:
                    theView.setVisibility(View.GONE);
                    break;
                case BOOLEAN:
                    theView.setVisibility(View.GONE);
                    break;
                case HTML:
                    theView.setVisibility(View.GONE);
                    break;
                case PHONE: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    aTextOne.setText(theFieldValue);
                    break;
                }
                case URL: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setAutoLinkMask(Linkify.WEB_URLS);
                    aTextOne.setText(theFieldValue);
                    break;
                }
                case EMAIL: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setHorizontallyScrolling(true);
                    aTextOne.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                    aTextOne.setText(theFieldValue);
                    break;
                }
                default: {
                    TextView aTextOne = (TextView) theView;
                    aTextOne.setSingleLine();
                    aTextOne.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    aTextOne.setText(theFieldValue);
                }
                }
            }
        }
    }

    /**
     * Configure les publicités de l'activité en utilisant les informations
     * contenues dans l'enregistrement distant
     * 
     * @param theRecord
     *            L'enregistrement distant contenant la définition des
     *            publicités
     * @param theContext
     *            L'activité à configurer
     * @param theView
     *            La {@link View} associée à la page (contient les conteneurs
     *            des publicités)
     */
    public static void setupAds(RemoteRecord theRecord,
            Activity theContext, View theView) {
        // A null array means the record defines no ads, and nothing is configured.
        AdSubRemoteRecords[] aAdSubs = theRecord.getAds();
        if (aAdSubs != null) {
            DiaappRegistry aRegistry = DiaappApplication.getRegistry();
            // Walks entries from the last index down to zero, so a length of 3 visits 2, 1, 0. An
            // entry whose layout id or implementation id the registry does not know is skipped
            // without error.
            for (int i = aAdSubs.length; i-- > 0;) {
                IAdLayout aAdLayout = aRegistry.getAdLayout(aAdSubs[i]
                        .getAdLayoutId());
                if (aAdLayout == null) {
                    continue;
                }
                IAdImpl aAdImpl = aRegistry.getAdImpl(aAdSubs[i]
                        .getAdImplId());
                if (aAdImpl == null) {
                    continue;
                }
                // The ad layout does the actual setup, given the implementation, the owning
                // record's id, the entry and the page view holding the ad containers.
                aAdLayout.configureActivity(aAdImpl, theRecord.getId(),
                        aAdSubs[i], theContext, theView);
            }
        }
    }

    /**
     * Display a record, if possible
     * 
     * @param theContext
     *            The context (used to start the new activity)
     * @param theRecord
     *            The record to show
     * @return True if the activity could be started, false otherwise
     */
    public static boolean showRecord(Activity theContext,
            RemoteRecord theRecord) {
        // Uses the record's own layout id and keeps the activity stack.
        return showRecord(theContext, theRecord.getId(),
                theRecord.getLayoutId());
    }

    /**
     * Display a record, if possible
     * 
     * @param theContext
     *            The context (used to start the new activity)
     * @param theRecordId
     *            The record id
     * @param theLayoutId
     *            The page layout id
     * @return True if the activity could be started, false otherwise
     */
    public static boolean showRecord(Activity theContext,
            IIdentifier theRecordId, String theLayoutId) {
        // Defaults to keeping the activity stack.
        return showRecord(theContext, theRecordId, theLayoutId, false);
    }

    /**
     * Display a record, if possible
     * 
     * @param theContext
     *            The context (used to start the new activity)
     * @param theRecordId
     *            The record id
     * @param theLayoutId
     *            The page layout id
     * @param isToBeCleared
     *            <code>true</code> indique que la stack d'Activities doit être
     *            vidée
     * @return True if the activity could be started, false otherwise
     */
    public static boolean showRecord(Activity theContext,
            IIdentifier theRecordId, String theLayoutId,
            boolean isToBeCleared) {
        try {
            // The "link" layout id is not a registry page: the identifier's URI is handed to
            // whichever app handles ACTION_VIEW.
            if ("link".equals(theLayoutId)) {
                theContext
                        .startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(theRecordId.toURI())));
                return true;
            } else if (theLayoutId != null) {
                IPageLayout aPage = DiaappApplication.getRegistry()
                        .getPageLayout(theLayoutId);
                if (aPage != null) {
                    Class<?> aClass;
                    // When the record's DAO type and URL, joined by ":", equal the app's MAIN_URI,
                    // the home activity class is launched instead of the page's own activity.
                    // toURL may throw MalformedURLException, which is caught below.
                    if (DiaappApplication
                            .getInstance()
                            .getAppURI(EAppURI.MAIN_URI)
                            .equals(theRecordId.getDAOType() + ":"
                                    + theRecordId.toURL().toExternalForm())) {
                        aClass = DiaappApplication.getInstance()
                                .getHomeActivityClass();
                    } else {
                        aClass = aPage.getActivityClass();
                    }
                    Log.d("DiaAppLib", "Launching § to view record §", aClass.getName(), theRecordId);
                    // NEW_TASK is always set; CLEAR_TOP is added only when the caller asks for the
                    // stack to be cleared.
                    int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    if (isToBeCleared) {
                        flags = flags | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    }
                    // The identifier is cast to Parcelable, so it must implement it, because that
                    // cast is not covered by the catches. ListPageLayout.getMainFragment uses the
                    // same record-id key for fragment arguments.
                    theContext.startActivity(new Intent(theContext, aClass)
                            .putExtra("net.soltebex.android:extra_record_id", (Parcelable) theRecordId)
                            .putExtra(
                                    "net.soltebex.android:extra_layout_id",
                                    theLayoutId).addFlags(flags));
                    return true;
                }
            }
        } catch (ActivityNotFoundException e) {
        } catch (MalformedURLException e) {
        }
        // Reached whenever no activity was started, including a missing handler activity or a
        // malformed record URL: the user sees a short toast and the caller gets false.
        Toast.makeText(theContext.getApplicationContext(),
                "Impossible d'afficher la page", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Sets an image in the specified image view, once the layout has been
     * defined, after it has been downloaded / loaded from the cache
     * 
     * @param contextId
     *            The identifier of the record owning the image
     * @param theImageUri
     *            The image URI
     * @param imageView
     *            The image view to fill
     * @param pageLayoutView
     *            The page view limiting the image height
     * @param theDrawable
     *            The placeholder resource id
     */
    public static void loadImage(final IIdentifier contextId,
            final String theImageUri, final ImageView imageView,
            final View pageLayoutView, final int theDrawable) {
        // A null image view is ignored. The listener stays registered across layout passes until
        // one gives the parent a positive width.
        if (imageView != null) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onGlobalLayout() {
                            // ATTENTION: le layout peut changer plusieurs
                            // fois avant d'avoir une largeur
                            View parent = (View) imageView.getParent();
                            // Available width is the parent's width minus its horizontal padding;
                            // the height limit is the page view's height minus its vertical
                            // padding.
                            int aWidth = parent.getWidth()
                                    - parent.getPaddingLeft()
                                    - parent.getPaddingRight();
                            int aHeight = pageLayoutView.getHeight()
                                    - pageLayoutView.getPaddingTop()
                                    - pageLayoutView.getPaddingBottom();
                            // Fits a 4:3 box inside both limits. With width 768 and height 1000,
                            // the height becomes min(576, 1000) = 576 and the width min(768, 768)
                            // = 768. With height 400, the height stays 400 and the width becomes
                            // min(768, 533) = 533.
                            if (aWidth > 0) {
                                aHeight = Math.min((int) (aWidth * 3.0 / 4.0),
                                        aHeight);
                                aWidth = Math.min(aWidth,
                                        (int) (aHeight * 4.0 / 3.0));
                                // The height is written into the layout params and the parent laid
                                // out again, so the view reserves that space before the bitmap
                                // arrives.
                                imageView.getLayoutParams().height = aHeight;
                                ((View) imageView.getParent()).requestLayout();
                                // The loader gets the record id's hash code, the URI, the fitted
                                // size and the placeholder resource.
                                ImageLoader
                                        .getInstance()
                                        .loadBitmapInImageView(
                                                contextId.hashCode(),
                                                theImageUri, contextId,
                                                aWidth, aHeight, imageView,
                                                theDrawable);
                                // Removing the listener once the image is requested stops later
                                // layout passes from loading it again; below API 16 the older
                                // method name is used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    imageView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    imageView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    });
        }
    }
}
