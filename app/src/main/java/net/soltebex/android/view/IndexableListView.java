/*
 * Extends ListView with a custom section index bar along the right edge, used when fast scrolling
 * is on and the adapter is a SectionIndexer; any other adapter gets the platform fast scroller
 * instead. init fills a set of shared Paints from XML attributes, and the setters change those
 * paints and redraw. setFastScrollEnabled (also re-run by setAdapter) creates the inner
 * IndexScroller, onSizeChanged gives it its bar rectangle, and draw and onTouchEvent hand it each
 * frame and gesture. A FadingHandler moves the scroller through HIDDEN, SHOWING, SHOWN and HIDING
 * in 10 ms alpha steps, with a 3000 ms pause at full alpha before each fade-out.
 */
package net.soltebex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.lang.ref.WeakReference;

import net.soltebex.android.R;
import net.soltebex.android.util.Toolkit;

public class IndexableListView extends ListView
{
    // ===========================================================
    // Constants
    // ===========================================================

    private final static int FADING_OUT_DELAY = 3000;

    // ===========================================================
    // Fields
    // ===========================================================

    float cfIndexBarWidth;
    /**
     * Inset kept free at the top and bottom of the bar before the first and after the last section
     * slot; it is also the margin inside the preview box.
     */
    float cfIndexBarPadding;
    /**
     * Null whenever the custom bar is not in use; draw, the touch methods and onSizeChanged all
     * check it before delegating.
     */
    IndexScroller coScroller;
    Paint coIndexBarBackgroundPaint;
    /**
     * Base text paint, 16sp by default; the active and current-section paints are copied from it
     * in init, so they share its anti-aliasing and text size until a setter changes them.
     */
    Paint coIndexBarTextPaint;
    Paint coIndexBarActiveTextPaint;
    /**
     * Used for the list's current section while the bar is fully SHOWN; during a fade its color is
     * the target for the current-section color blend.
     */
    Paint coIndexBarActiveCurrentSectionTextPaint;
    Paint coIndexBarCurrentSectionTextPaint;
    Paint coIndexBarPreviewBackgroundPaint;
    /**
     * Text paint for the large letter in the centered preview box, 96sp unless the
     * indexBarPreviewTextSize attribute overrides it.
     */
    Paint coIndexBarPreviewTextPaint;

    /**
     * The requested fast-scroll state; kept here because super's own fast scroll is switched off
     * while the custom bar is active, so super cannot report it.
     */
    boolean cbFastScrolling;

    // ===========================================================
    // Constructors
    // ===========================================================

    public IndexableListView(Context poContext)
    {
        // With no attributes only the paint defaults apply: bar width and padding stay 0 and the
        // colors stay at the Paint defaults.
        super(poContext);
        init(null);
    }

    public IndexableListView(Context poContext, AttributeSet poAttrs)
    {
        super(poContext, poAttrs);
        // The TypedArray is recycled at the end of init once every attribute has been read.
        init(poContext.obtainStyledAttributes(poAttrs, R.styleable.IndexableListView));
    }

    public IndexableListView(Context poContext, AttributeSet poAttrs, int piDefStyle)
    {
        super(poContext, poAttrs, piDefStyle);
        init(poContext.obtainStyledAttributes(poAttrs, R.styleable.IndexableListView, piDefStyle, 0));
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    private void init(TypedArray poAttrs)
    {
        coIndexBarBackgroundPaint = new Paint();
        coIndexBarBackgroundPaint.setAntiAlias(true);

        coIndexBarTextPaint = new Paint();
        coIndexBarTextPaint.setAntiAlias(true);
        coIndexBarTextPaint.setTextSize(Toolkit.getSpToPixels(16));

        // Copies are made after the 16sp size is set on the base paint, so all four bar text
        // paints start at the same size.
        coIndexBarActiveTextPaint = new Paint(coIndexBarTextPaint);

        coIndexBarCurrentSectionTextPaint = new Paint(coIndexBarTextPaint);

        coIndexBarActiveCurrentSectionTextPaint = new Paint(coIndexBarCurrentSectionTextPaint);

        coIndexBarPreviewBackgroundPaint = new Paint();
        coIndexBarPreviewBackgroundPaint.setAntiAlias(true);
        // Soft shadow behind the preview box: 3 px blur, no offset, black at 0x40 alpha.
        coIndexBarPreviewBackgroundPaint.setShadowLayer(3, 0, 0, Color.argb(0x40, 0, 0, 0));

        coIndexBarPreviewTextPaint = new Paint();
        coIndexBarPreviewTextPaint.setAntiAlias(true);
        coIndexBarPreviewTextPaint.setTextSize(Toolkit.getSpToPixels(96));

        if (poAttrs != null)
        {
            // Defaults when an attribute is absent: 20dp bar width, 5dp padding, translucent black
            // background (0x40000000) and opaque white text.
            setIndexBarWidth(poAttrs.getDimensionPixelOffset(R.styleable.IndexableListView_indexBarWidth, Toolkit.getDipToPixels(20)));
            setIndexBarPadding(poAttrs.getDimensionPixelOffset(R.styleable.IndexableListView_indexBarPadding, Toolkit.getDipToPixels(5)));
            setIndexBarBackgroundColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarBackgroundColor, 0x40000000));
            setIndexBarTextColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarTextColor, 0xFFFFFFFF));

            // A size of 0 means the attribute is absent, in which case the 16sp set above is kept;
            // a positive size goes through the setter so all four bar text paints change together.
            final int liTextSize = poAttrs.getDimensionPixelOffset(R.styleable.IndexableListView_indexBarTextSize, 0);
            if (liTextSize > 0)
            {
                setIndexBarTextSize(liTextSize);
            }

            setIndexBarActiveTextColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarActiveTextColor, 0xFFFFFFFF));

            setIndexBarCurrentSectionTextColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarCurrentSectionTextColor, 0xFFFFFFFF));
            setIndexBarActiveCurrentSectionTextColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarActiveCurrentSectionTextColor, 0xFFFFFFFF));

            setIndexBarPreviewBackgroundColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarPreviewBackgroundColor, 0x60000000));
            setIndexBarPreviewTextColor(poAttrs.getColor(R.styleable.IndexableListView_indexBarPreviewTextColor, 0xFFFFFFFF));

            final int liPreviewTextSize = poAttrs.getDimensionPixelOffset(R.styleable.IndexableListView_indexBarPreviewTextSize, 0);
            if (liPreviewTextSize > 0)
            {
                setIndexBarPreviewTextSize(liPreviewTextSize);
            }

            // Recycled only after the last read; reading the array after this call is not allowed.
            poAttrs.recycle();
        }
    }

    public void setIndexBarBackgroundColor(int piColor)
    {
        this.coIndexBarBackgroundPaint.setColor(piColor);
        this.invalidate();
    }

    /**
     * Sets the same size on every bar text paint so normal, active and current-section letters
     * line up in the same slots.
     */
    public void setIndexBarTextSize(float pfSize)
    {
        this.coIndexBarTextPaint.setTextSize(pfSize);
        this.coIndexBarCurrentSectionTextPaint.setTextSize(pfSize);
        this.coIndexBarActiveTextPaint.setTextSize(pfSize);
        this.coIndexBarActiveCurrentSectionTextPaint.setTextSize(pfSize);
        this.requestLayout();
        this.invalidate();
    }

    public void setIndexBarTextColor(int piColor)
    {
        this.coIndexBarTextPaint.setColor(piColor);
        this.invalidate();
    }

    public void setIndexBarActiveTextColor(int piColor)
    {
        this.coIndexBarActiveTextPaint.setColor(piColor);
        this.invalidate();
    }

    public void setIndexBarCurrentSectionTextColor(int piColor)
    {
        this.coIndexBarCurrentSectionTextPaint.setColor(piColor);
        this.invalidate();
    }

    public void setIndexBarActiveCurrentSectionTextColor(int piColor)
    {
        this.coIndexBarActiveCurrentSectionTextPaint.setColor(piColor);
        this.invalidate();
    }

    public void setIndexBarPreviewBackgroundColor(int piColor)
    {
        this.coIndexBarPreviewBackgroundPaint.setColor(piColor);
        this.invalidate();
    }

    public void setIndexBarPreviewTextSize(float pfSize)
    {
        this.coIndexBarPreviewTextPaint.setTextSize(pfSize);
        this.requestLayout();
        this.invalidate();
    }

    public void setIndexBarPreviewTextColor(int piColor)
    {
        this.coIndexBarPreviewTextPaint.setColor(piColor);
        this.invalidate();
    }

    /**
     * The width is stored here, but the scroller's bar rectangle is only rebuilt from it on the
     * next size change.
     */
    public void setIndexBarWidth(float pfSize)
    {
        this.cfIndexBarWidth = pfSize;
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Draw and touch code read the padding directly, but the slot height is only recomputed by the
     * scroller when its size or section indexer is set again.
     */
    public void setIndexBarPadding(float pfPadding)
    {
        this.cfIndexBarPadding = pfPadding;
        this.requestLayout();
        this.invalidate();
    }

    public int getIndexBarBackgroundColor()
    {
        return this.coIndexBarBackgroundPaint.getColor();
    }

    public float getIndexBarTextSize()
    {
        return this.coIndexBarTextPaint.getTextSize();
    }

    public int getIndexBarTextColor()
    {
        return this.coIndexBarTextPaint.getColor();
    }

    public int getIndexBarActiveTextColor()
    {
        return this.coIndexBarActiveTextPaint.getColor();
    }

    public int getIndexBarCurrentSectionTextColor()
    {
        return this.coIndexBarCurrentSectionTextPaint.getColor();
    }

    public int getIndexBarActiveCurrentSectionTextColor()
    {
        return this.coIndexBarActiveCurrentSectionTextPaint.getColor();
    }

    public int getIndexBarPreviewBackgroundColor()
    {
        return this.coIndexBarPreviewBackgroundPaint.getColor();
    }

    public float getIndexBarPreviewTextSize()
    {
        return this.coIndexBarPreviewTextPaint.getTextSize();
    }

    public int getIndexBarPreviewTextColor()
    {
        return this.coIndexBarPreviewTextPaint.getColor();
    }

    public float getIndexBarWidth()
    {
        return this.cfIndexBarWidth;
    }

    public float getIndexBarPadding()
    {
        return this.cfIndexBarPadding;
    }

    /**
     * Three outcomes: enabled with a SectionIndexer adapter keeps or creates the custom scroller
     * and turns the platform scroller off; enabled with any other adapter, or with none, uses the
     * platform scroller; disabled drops both.
     */
    @Override
    public void setFastScrollEnabled(boolean pbEnabled)
    {
        this.cbFastScrolling = pbEnabled;
        if (pbEnabled)
        {
            // A null adapter fails this test, so the platform fast scroller is chosen until an
            // indexing adapter is set.
            if (this.getAdapter() instanceof SectionIndexer)
            {
                if (this.coScroller == null)
                {
                    this.coScroller = new IndexScroller();
                    // When the view already has a size, onSizeChanged will not fire again until
                    // the size changes, so the new scroller is given the current size here;
                    // otherwise its rectangle is set by the first onSizeChanged.
                    if (this.getHeight() > 0)
                    {
                        this.coScroller.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                    }
                }

                this.coScroller.setSectionIndexer((SectionIndexer) this.getAdapter());
                // The platform scroller is turned off so it does not draw and take touches beside
                // the custom bar.
                super.setFastScrollEnabled(false);
            }
            else
            {
                // Dropping the scroller is enough to hide the bar, because draw and the touch
                // methods skip a null scroller.
                this.coScroller = null;
                super.setFastScrollEnabled(true);
            }
        }
        else
        {
            this.coScroller = null;
            super.setFastScrollEnabled(false);
        }
    }

    /**
     * Reports the requested state, which can be true even while super's own fast scroll has been
     * switched off.
     */
    @Override
    public boolean isFastScrollEnabled()
    {
        return this.cbFastScrolling;
    }

    @Override
    public void draw(Canvas poCanvas)
    {
        // The bar is painted after the list content so it sits on top of the rows.
        super.draw(poCanvas);
        if (this.coScroller != null)
        {
            this.coScroller.draw(poCanvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent poEvent)
    {
        // The scroller consumes only a down inside the bar and the moves of a gesture that began
        // there; everything else, including every up, also reaches the normal ListView handling.
        if (this.coScroller != null && this.coScroller.onTouchEvent(poEvent))
        {
            return true;
        }

        return super.onTouchEvent(poEvent);
    }

    /**
     * Set adapter with Index Scroller support.
     * Adapter must implement {@link SectionIndexer}, otherwise
     * the default fast scroller is used instead
     *
     * @param poAdapter ListAdapter
     */
    @Override
    public void setAdapter(ListAdapter poAdapter)
    {
        // Re-applying the stored flag recreates or drops the scroller to match the new adapter;
        // since the flag starts false, the custom bar only appears after
        // setFastScrollEnabled(true) has been called.
        super.setAdapter(poAdapter);

        // Setup index scroller
        setFastScrollEnabled(isFastScrollEnabled());
    }

    @Override
    protected void onSizeChanged(int piWidth, int piHeight, int piOldWidth, int piOldHeight)
    {
        // Forwarded so the bar rectangle and slot layout follow the new width and height.
        super.onSizeChanged(piWidth, piHeight, piOldWidth, piOldHeight);
        if (this.coScroller != null)
        {
            this.coScroller.onSizeChanged(piWidth, piHeight, piOldWidth, piOldHeight);
        }
    }

    /**
     * A gesture that starts in the index bar goes to onTouchEvent below, so the bar sees it whole;
     * any other reaches the rows' own widgets as in a plain ListView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent poeEvent)
    {
        return (this.coScroller != null && this.coScroller.contains(poeEvent.getX(), poeEvent.getY()))
                || super.onInterceptTouchEvent(poeEvent);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * States of Index Scroller
     */
    enum EState
    {
        /**
         * Normal cycle: show() moves HIDDEN to SHOWING; the handler moves SHOWING to SHOWN once
         * alpha passes 0.9, then SHOWN to HIDING, and HIDING to HIDDEN once alpha drops below 0.1.
         */
        HIDDEN, SHOWING, SHOWN, HIDING,
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    /**
     * Index Scroller Drawing and touching event handling class.
     */
    private class IndexScroller
    {
        /**
         * Strip of cfIndexBarWidth along the right edge, covering the full view height; null until
         * the first size is known.
         */
        private RectF coIndexbarRect;
        /**
         * Height of one slot; when sections are thinned out, each slot holds either a shown letter
         * or a bullet.
         */
        private float cfSectionHeight;
        /**
         * Fade progress from 0 to 1; it scales the background alpha and blends the text colors
         * while SHOWING or HIDING.
         */
        private float cfFadingAlphaRate;
        /**
         * -1 means no preview box is drawn; otherwise an index into caoSections.
         */
        private int ciCurrentSectionPreviewed = -1; // Touched section in indexbar

        /**
         * Set by a down inside the bar, so later moves of the same gesture are consumed even when
         * the finger drifts outside the bar.
         */
        private boolean cbIsIndexing;
        private SectionIndexer coIndexer;
        private int ciListViewHeight;
        private int ciListViewWidth;
        /**
         * Null when every section fits; otherwise the section indices drawn as letters, with a
         * bullet slot between each pair.
         */
        private int[] caiEligibleSections; // When there are too many sections for screen height
        private Object[] caoSections;

        EState cEState = EState.HIDDEN;
        /**
         * Every fade step uses message code 0, so removing code 0 cancels whatever step is
         * pending.
         */
        private Handler coHandler = new FadingHandler(this);

        public IndexScroller()
        {
        }

        /**
         * Sections are read once here; if the adapter's sections change, the indexer has to be set
         * again to refresh the bar.
         */
        public void setSectionIndexer(SectionIndexer poSectionIndexer)
        {
            this.coIndexer = poSectionIndexer;
            this.caoSections = this.coIndexer.getSections();
            this.computeShownSections();
        }

        /**
         * Example: bar height 300, padding 5 gives 290 px usable; 26 sections give 11.15 px each.
         * If the "Q" bounds are 16 px high this is too small, so with font spacing 19 there are
         * (int)(290/19) = 15 slots, (15+1)/2 = 8 letters, slot height 290/15 = 19.33, step
         * ceil(26/8) = 4, and shown sections 0, 4, 8, 12, 16, 20, 24 and 25.
         */
        private void computeShownSections()
        {
            if (this.coIndexbarRect != null && this.caoSections != null)
            {
                final Rect loTextBounds = new Rect();
                // The glyph height of "Q", including its descent, is the least slot height at
                // which a letter can be drawn.
                IndexableListView.this.coIndexBarTextPaint.getTextBounds("Q", 0, 1, loTextBounds); // using a character with descent
                final float lfSectionHeight = (this.coIndexbarRect.height() - IndexableListView.this.cfIndexBarPadding * 2) / this.caoSections.length;

                // Case when Section Height is too small (character cannot be
                // painted).
                // Making spaces ('•') shown between characters is necessary.
                // Determining space count then needed
                if (lfSectionHeight < loTextBounds.height())
                {
                    // Calculate needed letter count and spaces count
                    final int liSlotsCount = (int) ((this.coIndexbarRect.height() - IndexableListView.this.cfIndexBarPadding * 2) / IndexableListView.this.coIndexBarTextPaint.getFontSpacing());

                    // Letters and bullets alternate with a letter at each end, so n slots hold
                    // (n+1)/2 letters; for an even n one slot is left over, and the slot height
                    // below stretches the remaining 2*letters-1 slots to fill the bar.
                    final int liLettersCount = (liSlotsCount + 1) / 2;

                    // Determining new section height to fit the indexbar
                    this.cfSectionHeight = (this.coIndexbarRect.height() - IndexableListView.this.cfIndexBarPadding * 2) / (2 * liLettersCount - 1);

                    // Determining step between letters keeping first and last available
                    final int liStep = (int) Math.ceil((float) this.caoSections.length / liLettersCount);

                    // Creating an array of available letters
                    this.caiEligibleSections = new int[liLettersCount];
                    // The first letters-1 entries step through the sections from 0; the last entry
                    // is forced to the final section so it is always reachable.
                    int liSection = 0;
                    for (int i = 0; i < liLettersCount; i++)
                    {
                        if (i < (liLettersCount - 1))
                        {
                            this.caiEligibleSections[i] = liSection;
                            liSection += liStep;
                        }
                        else
                        {
                            // Putting last letter
                            this.caiEligibleSections[i] = this.caoSections.length - 1;
                        }
                    }
                }
                else
                {
                    // There are less characters than slots, so showing all
                    // characters we have
                    this.caiEligibleSections = null;
                    // Every section gets one slot, the bar's usable height split evenly among
                    // them.
                    this.cfSectionHeight = (this.coIndexbarRect.height() - IndexableListView.this.cfIndexBarPadding * 2) / this.caoSections.length;
                }
            }
            else
            {
                // Without a rectangle or sections there is no layout; draw returns early without
                // sections, and the next size change or indexer call recomputes this.
                this.caiEligibleSections = null;
                this.cfSectionHeight = 0;
            }
        }

        /**
         * Draws the background (unless HIDDEN), then the letters and bullets, then the centered
         * preview box while a section is being touched.
         */
        public void draw(Canvas poCanvas)
        {
            if (this.caoSections == null || this.caoSections.length == 0)
            {
                return;
            }

            final float lfRadius = Toolkit.getDipToPixels(5);

            // Draw the index bar background
            if (this.cEState != EState.HIDDEN)
            {
                // A copy of the background paint is used so that scaling its alpha by the fade
                // rate does not change the shared paint.
                final Paint loIndexbarPaint = new Paint(IndexableListView.this.coIndexBarBackgroundPaint);
                loIndexbarPaint.setAlpha((int) (loIndexbarPaint.getAlpha() * this.cfFadingAlphaRate));
                poCanvas.drawRoundRect(this.coIndexbarRect, lfRadius, lfRadius, loIndexbarPaint);
            }

            //Get appropriate paints according to scroller state
            Paint loTextPaint;
            Paint loCurrentSectionTextPaint;
            // SHOWN uses the active paints, HIDDEN the normal ones; while SHOWING or HIDING, new
            // paints blend from the normal color to the active color by the fade rate.
            switch (this.cEState)
            {
                case SHOWN:
                    loTextPaint = IndexableListView.this.coIndexBarActiveTextPaint;
                    loCurrentSectionTextPaint = IndexableListView.this.coIndexBarActiveCurrentSectionTextPaint;
                    break;

                case HIDDEN:
                    loTextPaint = IndexableListView.this.coIndexBarTextPaint;
                    loCurrentSectionTextPaint = IndexableListView.this.coIndexBarCurrentSectionTextPaint;
                    break;

                default:
                    loTextPaint = new Paint(IndexableListView.this.coIndexBarTextPaint);
                    int fromColor = IndexableListView.this.coIndexBarTextPaint.getColor();
                    int toColor = IndexableListView.this.coIndexBarActiveTextPaint.getColor();
                    // Each ARGB channel is from + (to − from) × rate, floored; for example alpha
                    // 128 toward 255 at rate 0.5 gives 191. The alpha channel uses >>> so a color
                    // with its top bit set is not sign-extended.
                    loTextPaint.setARGB((int) Math.floor((fromColor >>> 24) + (((toColor >>> 24) - (fromColor >>> 24)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor >> 16) & 0xff) + ((((toColor >> 16) & 0xff) - ((fromColor >> 16) & 0xff)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor >> 8) & 0xff) + ((((toColor >> 8) & 0xff) - ((fromColor >> 8) & 0xff)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor) & 0xff) + ((((toColor) & 0xff) - ((fromColor) & 0xff)) * this.cfFadingAlphaRate)));

                     //Same thing for the special section
                    loCurrentSectionTextPaint = new Paint(IndexableListView.this.coIndexBarCurrentSectionTextPaint);
                    fromColor = IndexableListView.this.coIndexBarCurrentSectionTextPaint.getColor();
                    toColor = IndexableListView.this.coIndexBarActiveCurrentSectionTextPaint.getColor();
                    loCurrentSectionTextPaint.setARGB((int) Math.floor((fromColor >>> 24) + (((toColor >>> 24) - (fromColor >>> 24)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor >> 16) & 0xff) + ((((toColor >> 16) & 0xff) - ((fromColor >> 16) & 0xff)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor >> 8) & 0xff) + ((((toColor >> 8) & 0xff) - ((fromColor >> 8) & 0xff)) * this.cfFadingAlphaRate)),
                            (int) Math.floor(((fromColor) & 0xff) + ((((toColor) & 0xff) - ((fromColor) & 0xff)) * this.cfFadingAlphaRate)));

                    break;
            }

            // Draw the section characters in the indexbar
            final Rect loTextBounds = new Rect();
            loTextPaint.getTextBounds("Q", 0, 1, loTextBounds); // using a character with descent

            // The section holding the first visible row is drawn with the current-section paint.
            final int liCurrentSection = this.coIndexer.getSectionForPosition(IndexableListView.this.getFirstVisiblePosition());

            // All sections fit in the indexbar
            if (this.caiEligibleSections == null)
            {
                // This offset centers a font-spacing-tall line within each slot; subtracting
                // ascent, which is negative, moves from the line top down to the baseline. Each
                // letter is centered horizontally across the bar width.
                float lfPaddingTop = IndexableListView.this.cfIndexBarPadding + (this.cfSectionHeight - loTextPaint.getFontSpacing()) / 2;
                for (int i = 0; i < this.caoSections.length; i++)
                {
                    final String lSSection = this.caoSections[i].toString();
                    final float left = this.coIndexbarRect.left;
                    poCanvas.drawText(lSSection, left + (IndexableListView.this.cfIndexBarWidth - loTextPaint.measureText(lSSection)) / 2,
                            this.coIndexbarRect.top + this.cfSectionHeight * i + lfPaddingTop - loTextPaint.ascent(), i == liCurrentSection ? loCurrentSectionTextPaint : loTextPaint);
                }
            }
            else
            {
                // With thinned sections, shown letter i sits in slot 2i and its following bullet
                // in slot 2i+1.
                float lfPaddingTop = IndexableListView.this.cfIndexBarPadding + (this.cfSectionHeight - loTextPaint.getFontSpacing()) / 2;
                final int liLettersCount = this.caiEligibleSections.length;
                for (int i = 0; i < liLettersCount; i++)
                {
                    if (i < (liLettersCount - 1))
                    {
                        String lSSection = this.caoSections[this.caiEligibleSections[i]].toString();
                        final float left = this.coIndexbarRect.left;
                        poCanvas.drawText(lSSection, left + (IndexableListView.this.cfIndexBarWidth - loTextPaint.measureText(lSSection)) / 2,
                                this.coIndexbarRect.top + this.cfSectionHeight * 2 * i + lfPaddingTop - loTextPaint.ascent(),
                                this.caiEligibleSections[i] == liCurrentSection ? loCurrentSectionTextPaint : loTextPaint);

                        lSSection = "•";
                        final float left1 = this.coIndexbarRect.left;
                        // The bullet is highlighted when the current section lies strictly between
                        // the two letters around it, e.g. current section 2 between shown sections
                        // 0 and 4.
                        poCanvas.drawText(lSSection, left1 + (IndexableListView.this.cfIndexBarWidth - loTextPaint.measureText(lSSection)) / 2,
                                this.coIndexbarRect.top + this.cfSectionHeight * (2 * i + 1) + lfPaddingTop - loTextPaint.ascent(), (liCurrentSection > this.caiEligibleSections[i] && liCurrentSection < this.caiEligibleSections[i + 1]) ? loCurrentSectionTextPaint : loTextPaint);
                    }
                    else
                    {
                        // The last shown letter is always the final section, drawn in slot 2i.
                        String lSSection = this.caoSections[this.caoSections.length - 1].toString();
                        final float left = this.coIndexbarRect.left;
                        poCanvas.drawText(lSSection, left + (IndexableListView.this.cfIndexBarWidth - loTextPaint.measureText(lSSection)) / 2,
                                this.coIndexbarRect.top + this.cfSectionHeight * (2 * i) + lfPaddingTop - loTextPaint.ascent(),
                                this.caiEligibleSections[i] == liCurrentSection ? loCurrentSectionTextPaint : loTextPaint);
                    }
                }
            }

            // Draw preview box if preview section is set
            if (this.ciCurrentSectionPreviewed >= 0)
            {
                final String lSCurrentSection = this.caoSections[this.ciCurrentSectionPreviewed].toString();
                final float liPreviewTextWidth = IndexableListView.this.coIndexBarPreviewTextPaint.measureText(lSCurrentSection);
                // The box is a square whose side is the preview font's height (descent − ascent)
                // plus padding on both sides; with a 100 px font height and 5 px padding it is 110
                // px, centered in the list.
                final float liPreviewSize = 2 * IndexableListView.this.cfIndexBarPadding + IndexableListView.this.coIndexBarPreviewTextPaint.descent() - IndexableListView.this.coIndexBarPreviewTextPaint.ascent();
                final RectF loPreviewRect = new RectF((this.ciListViewWidth - liPreviewSize) / 2, (this.ciListViewHeight - liPreviewSize) / 2, (this.ciListViewWidth - liPreviewSize) / 2 + liPreviewSize, (this.ciListViewHeight - liPreviewSize) / 2 + liPreviewSize);
                poCanvas.drawRoundRect(loPreviewRect, lfRadius, lfRadius, IndexableListView.this.coIndexBarPreviewBackgroundPaint);
                // The letter is centered horizontally by its measured width, placed one padding
                // below the box top, and nudged 1 px left and 1 px down.
                poCanvas.drawText(lSCurrentSection, loPreviewRect.left + (liPreviewSize - liPreviewTextWidth) / 2 - 1, loPreviewRect.top + IndexableListView.this.cfIndexBarPadding - IndexableListView.this.coIndexBarPreviewTextPaint.ascent() + 1, IndexableListView.this.coIndexBarPreviewTextPaint);
            }
        }

        /**
         * Returns true only for events the bar takes over; the up always returns false after
         * resetting, so the list sees the end of every gesture.
         */
        public boolean onTouchEvent(MotionEvent poEvent)
        {
            // If down event occurs inside index bar region, start indexing
            switch (poEvent.getAction())
            {
                // A down inside the bar starts fading in, opens the preview and jumps the list to
                // the touched section.
                case MotionEvent.ACTION_DOWN:
                    if (this.contains(poEvent.getX(), poEvent.getY()))
                    {
                        this.cbIsIndexing = true;

                        // Determine which section the point is in, and move the
                        // list to that section
                        this.show();
                        this.ciCurrentSectionPreviewed = this.getSectionByPoint(poEvent.getY());
                        IndexableListView.this.setSelection(this.coIndexer.getPositionForSection(this.ciCurrentSectionPreviewed));

                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (this.cbIsIndexing)
                    {
                        // If this event moves inside index bar
                        if (this.contains(poEvent.getX(), poEvent.getY()))
                        {
                            // While SHOWN or HIDING, re-entering HIDING puts alpha back to 1 and
                            // restarts the 3000 ms wait, so the bar stays fully visible as long as
                            // the finger keeps moving; at rate 1 the blended colors equal the
                            // active ones.
                            if (this.cEState == EState.HIDING)
                            {
                                // If scroller is fading out, restart the fading delay
                                this.setState(EState.HIDING);
                            }
                            else if (this.cEState == EState.SHOWN)
                            {
                                this.setState(EState.HIDING);
                            }

                            // Determine which section the point is in, and move the list to that section
                            this.ciCurrentSectionPreviewed = this.getSectionByPoint(poEvent.getY());
                            IndexableListView.this.setSelection(this.coIndexer.getPositionForSection(this.ciCurrentSectionPreviewed));
                        }

                        // Moves of an indexing gesture are consumed even outside the bar, so the
                        // list does not scroll under the finger.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (this.cbIsIndexing)
                    {
                        this.cbIsIndexing = false;
                        this.ciCurrentSectionPreviewed = -1;
                    }
                    // hide() acts only from SHOWN; if the bar is still SHOWING, the handler
                    // reaches SHOWN and then HIDING by itself, so the bar still fades out.
                    this.hide();
                    break;
            }

            return false;
        }

        /**
         * Invoked on {@link IndexableListView}'s OnSizeChanged() to update
         * scroller size
         *
         * @param piWidth  Width this view is updated to
         * @param piHeight Height this view is updated to
         */
        public void onSizeChanged(int piWidth, int piHeight, int piOldWidth, int piOldHeight)
        {
            // Get index bar rectangle
            this.ciListViewWidth = piWidth;
            this.ciListViewHeight = piHeight;
            // The bar sits flush with the right edge; its slot layout is then rebuilt for the new
            // height.
            this.coIndexbarRect = new RectF(piWidth - IndexableListView.this.cfIndexBarWidth, 0, piWidth, piHeight);
            this.computeShownSections();
        }

        /**
         * Only the left edge bounds the area horizontally, so any point right of it counts,
         * including the view's right margin.
         */
        private boolean contains(float pfX, float pfY)
        {
            // Determine if the point is in index bar region, which includes the
            // right margin of the bar
            return (pfX >= this.coIndexbarRect.left && pfY >= this.coIndexbarRect.top && pfY <= this.coIndexbarRect.top + this.coIndexbarRect.height());
        }

        /**
         * Maps a y coordinate to a section index; points inside the top or bottom padding clamp to
         * the first or last section.
         */
        private int getSectionByPoint(float pfY)
        {
            if (this.caoSections == null || this.caoSections.length == 0)
            {
                return 0;
            }

            if (pfY < this.coIndexbarRect.top + IndexableListView.this.cfIndexBarPadding)
            {
                return 0;
            }

            if (pfY >= this.coIndexbarRect.bottom - IndexableListView.this.cfIndexBarPadding)
            {
                return this.caoSections.length - 1;
            }

            final float lfTopOffset = pfY - this.coIndexbarRect.top - IndexableListView.this.cfIndexBarPadding;
            // The slot under the finger; with every section shown this is the section itself.
            int liSection = (int) (lfTopOffset / this.cfSectionHeight);

            // Only some sections are shown, separated by bullet slots
            if (this.caiEligibleSections != null)
            {
                // An even slot is a shown letter, so its section is returned as drawn.
                if (liSection % 2 == 0)
                {
                    return this.caiEligibleSections[liSection / 2];
                }
                // An odd slot is a bullet covering the sections hidden between its two letters,
                // chosen by how far down the slot the finger is. With neighbors 0 and 4, the base
                // is 1 and the range 2, so the bullet's top, middle and bottom give sections 1, 2
                // and 3.
                int liBaseRange = this.caiEligibleSections[(liSection - 1) / 2] + 1;
                return liBaseRange + Math.round((lfTopOffset - liSection * this.cfSectionHeight) / this.cfSectionHeight * (this.caiEligibleSections[(liSection + 1) / 2] - 1 - liBaseRange));
            }

            return liSection;
        }

        /**
         * Show (fade in) index bar
         */
        public void show()
        {
            // Starts a fade-in from HIDDEN; from HIDING it puts alpha back to 1 and restarts the
            // wait; SHOWING and SHOWN are left unchanged.
            if (this.cEState == EState.HIDDEN)
            {
                this.setState(EState.SHOWING);
            }
            else if (this.cEState == EState.HIDING)
            {
                // Restart the fading delay
                this.setState(EState.HIDING);
            }
        }

        /**
         * Hide (fade out) index bar after a delay
         */
        public void hide()
        {
            // Starts the fade-out countdown only from SHOWN.
            if (this.cEState == EState.SHOWN)
            {
                this.setState(EState.HIDING);
            }
        }

        /**
         * Get current state
         *
         * @return Current state
         */
        EState getState()
        {
            return this.cEState;
        }

        /**
         * Set current state and update view accordingly
         *
         * @param pEState New state
         */
        void setState(EState pEState)
        {
            // Entering a state also schedules or cancels the fade step that state needs.
            final EState lEOldState = this.cEState;
            this.cEState = pEState;

            switch (this.cEState)
            {
                case HIDDEN:
                case SHOWN:
                    this.coHandler.removeMessages(0);
                    break;

                case SHOWING:
                    // Coming from HIDING keeps the current alpha so the fade-in carries on from
                    // it; otherwise it starts at 0 and the first step runs at once.
                    if (lEOldState != EState.HIDING)
                    {
                        this.cfFadingAlphaRate = 0;
                    }
                    this.fade(0);
                    break;

                case HIDING:
                    // Coming from SHOWING keeps the current alpha; otherwise it starts at 1.
                    // Either way the first fade-out step waits FADING_OUT_DELAY ms.
                    if (lEOldState != EState.SHOWING)
                    {
                        this.cfFadingAlphaRate = 1;
                    }
                    this.fade(FADING_OUT_DELAY);
                    break;

                default:
                    break;
            }
        }

        /**
         * Schedule the next fading step after some delay
         *
         * @param plDelay Delay amount
         */
        void fade(long plDelay)
        {
            // Clearing first keeps at most one step queued, so repeated calls only move the next
            // step's time.
            this.coHandler.removeMessages(0);
            this.coHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + plDelay);
        }

        void invalidate()
        {
            IndexableListView.this.invalidate();
        }

        void setFadingAlphaRate(float pfRate)
        {
            this.cfFadingAlphaRate = pfRate;
        }

        float getFadingAlphaRate()
        {
            return this.cfFadingAlphaRate;
        }
    }

    /**
     * Scroller's Handler class that handles scroller's animation
     */
    private static class FadingHandler extends Handler
    {
        /**
         * Held weakly so a queued message does not keep the scroller reachable; once it is gone,
         * later messages do nothing.
         */
        WeakReference<IndexScroller> coScroller;

        FadingHandler(IndexScroller poScroller)
        {
            this.coScroller = new WeakReference<IndexScroller>(poScroller);
        }

        @Override
        public void handleMessage(Message poMessage)
        {
            super.handleMessage(poMessage);

            final IndexScroller loScroller = this.coScroller.get();
            if (loScroller != null)
            {
                switch (loScroller.getState())
                {
                    case SHOWING:
                        // Each step closes 20% of the gap to 1: 0, 0.2, 0.36, 0.488 … it passes
                        // 0.9 after 11 steps, about 110 ms, and then snaps to 1 and SHOWN.
                        float lfFadingAlphaRate = loScroller.getFadingAlphaRate();

                        // Fading in
                        lfFadingAlphaRate += (1 - lfFadingAlphaRate) * 0.2;
                        if (lfFadingAlphaRate > 0.9)
                        {
                            loScroller.setState(EState.SHOWN);
                            lfFadingAlphaRate = 1;
                        }

                        loScroller.setFadingAlphaRate(lfFadingAlphaRate);
                        loScroller.invalidate();
                        // This step is still queued after SHOWN has cleared the queue, so about 10
                        // ms later the SHOWN case below starts the HIDING countdown.
                        loScroller.fade(10);
                        break;

                    case SHOWN:
                        // SHOWN lasts only until the next step; HIDING then holds full alpha for
                        // FADING_OUT_DELAY ms before fading.
                        loScroller.setState(EState.HIDING);
                        break;

                    case HIDING:
                        lfFadingAlphaRate = loScroller.getFadingAlphaRate();

                        // Fading out
                        lfFadingAlphaRate -= lfFadingAlphaRate * 0.2;
                        // Each step removes 20% of the alpha: 1, 0.8, 0.64 … it falls below 0.1
                        // after 11 steps, then snaps to 0 and HIDDEN; the step queued after that
                        // reaches the default case and stops the cycle.
                        if (lfFadingAlphaRate < 0.1)
                        {
                            loScroller.setState(EState.HIDDEN);
                            lfFadingAlphaRate = 0;
                        }

                        loScroller.setFadingAlphaRate(lfFadingAlphaRate);
                        loScroller.invalidate();
                        loScroller.fade(10);
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
