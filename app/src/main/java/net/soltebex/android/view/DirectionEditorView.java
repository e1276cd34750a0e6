/*
 * Draws a direction picker as a disc cut into equal sectors, four, eight or sixteen depending on
 * the accuracy. It highlights the sector of the chosen direction, writes each sector's label, and
 * then draws the inherited compass, smaller, at the centre. Releasing a touch turns the touch
 * point into a bearing, picks the sector it falls in and stores that direction. Accuracy and
 * direction are saved and restored as enum ordinals through SavedState. The superclass
 * constructors call initView, so the fields here are set while the super constructor runs; giving
 * them field initializers would overwrite those values.
 */
package net.soltebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.soltebex.android.R;
import net.soltebex.android.util.Toolkit;

/**
 * Boussole de sŽlection d'une direction
 */
public class DirectionEditorView extends CompassView {

    /**
     * Enumeration pour gŽrer la prŽcision
     */
    public enum EAccuracy {

    	/**
    	 * The step is the stride through EDirection.values(): 16 / 4 gives the 4 sectors N, E, S
    	 * and W, a step of 2 gives 8 sectors and a step of 1 gives all 16. Each step must divide
    	 * 16.
    	 */
    	SHORT(4),
    	INTERMEDIATE(2),
    	FULL(1);

    	// Attributs prov
        private final int ciStep;

        /**
         * Constructeur
         * @param piStep step
         */
        private EAccuracy(int piStep) {
            ciStep = piStep;
        }

        /*----------------------------------------------------------------------------------------*/

        int getStep() {
            return ciStep;
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Enumeration pour la direction
     */
    public enum EDirection {
        /**
         * The constants run clockwise from north, 22.5 degrees apart. Ordinals drive the sector
         * angles, the touch mapping and the saved state, so reordering them changes all three.
         */
        NORTH("N"),
        NORTH_NORTH_EAST("NNE"),
        NORTH_EAST("NE"),
        EAST_NORTH_EAST("ENE"),
        EAST("E"),
        EAST_SOUTH_EAST("ESE"),
        SOUTH_EAST("SE"),
        SOUTH_SOUTH_EAST("SSE"),
        SOUTH("S"),
        SOUTH_SOUTH_WEST("SSW"),
        SOUTH_WEST("SW"),
        WEST_SOUTH_WEST("WSW"),
        WEST("W"),
        WEST_NORTH_WEST("WNW"),
        NORTH_WEST("NW"),
        NORTH_NORTH_WEST("NNW");

        // Attributs prov
        private final String cSLabel;

        /**
         * Constructeur
         * @param pSLabel label
         */
        EDirection(String pSLabel) {
            cSLabel = pSLabel;
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * RŽcup le label
         * @return le label
         */
        public String getLabel() {
            return cSLabel;
        }

    }

    // Attributs privŽs
    private EAccuracy cEAccuracy;
    /**
     * This may be off the current accuracy grid, for example NNE after setAccuracy(INTERMEDIATE);
     * onDraw then highlights the sector found by integer division of the ordinal.
     */
    private EDirection cEDirection;
    private TextPaint coTextPaint;
    private Paint coSelectionPaint;

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     * @param poContext contexte
     */
    public DirectionEditorView(Context poContext) {
        super(poContext);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     * @param poContext contexte
     * @param poAttrs attributs
     */
    public DirectionEditorView(Context poContext, AttributeSet poAttrs) {
        super(poContext, poAttrs);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     * @param poContext contexte
     * @param poAttrs attributs
     * @param piDefStyle piDefStyle
     */
    public DirectionEditorView(Context poContext, AttributeSet poAttrs, int piDefStyle) {
        super(poContext, poAttrs, piDefStyle);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see CompassView#initView(AttributeSet)
     */
    @Override
    protected void initView(AttributeSet poAttrs) {
        super.initView(poAttrs);

        // Defaults: eight sectors, with north selected.
        cEAccuracy = EAccuracy.INTERMEDIATE;
        cEDirection = EDirection.NORTH;
        coTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        coTextPaint.setColor(getContext().getResources().getColor(R.color.direction_text));
        coTextPaint.setTextAlign(Paint.Align.CENTER);
        // The white shadow offset one pixel down gives the labels, and the sector lines drawn with
        // the same paint, a light outline.
        coTextPaint.setShadowLayer(0.6f, 0f, 1f, 0xC0FFFFFF);
        coTextPaint.setTextSize(Toolkit.getDipToPixels(24f));
        coTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        coSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coSelectionPaint.setColor(getContext().getResources().getColor(R.color.selection));
        // The shadow layer on a filled path relies on the software layer that CompassView.initView
        // sets on Honeycomb and later.
        coSelectionPaint.setShadowLayer(5.0f, 0.0f, 3f, 0xFF101010);

        // On active le touchEvent !
        setClickable(true);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        // The superclass handles pressed and click state, which works because initView makes the
        // view clickable; the return value is kept for events other than ACTION_UP.
        boolean lbConsumed = super.onTouchEvent(poEvent);

        if (poEvent.getAction() == MotionEvent.ACTION_UP) {
            // On calcule la position arrondi par rapport ˆ la prŽcision souhaitŽe
            int liHeight = getMeasuredHeight();
            int liPosX = getMeasuredWidth() / 2;
            // The touch coordinates are measured against this centre.
            int liPosY = liHeight / 2;

            EDirection[] laEDirections = EDirection.values();
            int liStep = cEAccuracy.getStep();
            // The angular width of one sector, for example 360 / (16 / 2) = 45 degrees.
            float lfStep = 360f / (laEDirections.length / liStep);

            // atan2 gets a y axis pointing up (liHeight - y - liHeight / 2) and gives a
            // counter-clockwise angle from east; 90 minus it gives a clockwise bearing from north.
            // Adding half a sector centres each sector on its direction. Worked with 45-degree
            // sectors: a touch to the right gives 90 - 0 + 22.5 = 112.5, so sector 2, which is
            // EAST; a touch to the left gives -90 + 22.5 = -67.5, which becomes 292.5, so sector
            // 6, which is WEST.
            double ldAngle = 90 - Math.toDegrees(Math.atan2(liHeight - poEvent.getY() - liPosY, poEvent.getX() - liPosX)) + lfStep / 2;
            if (ldAngle < 0)
                ldAngle += 360f;
            // Before the wrap the angle lies in [-90, 270] plus at most 45, and after it in [0,
            // 360), so the sector index stays below the sector count.
            int liId = (int) Math.floor(ldAngle / lfStep);

            // Multiplying by the step turns the sector index back into an EDirection index, for
            // example sector 2 at step 2 gives ordinal 4, EAST.
            setDirection(laEDirections[liId * liStep]);

            // A release always counts as handled, even when the superclass did not consume it.
            lbConsumed = true;
        }

        return lbConsumed;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable loState = super.onSaveInstanceState();
        SavedState loSavedState = new SavedState(loState);

        // Stored as ordinals, so the restore depends on the enum order staying the same.
        loSavedState.ciAccuracy = cEAccuracy.ordinal();
        loSavedState.ciDirection = cEDirection.ordinal();

        return loSavedState;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see View#onRestoreInstanceState(Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable poState) {
        if (!(poState instanceof SavedState)) {
            super.onRestoreInstanceState(poState);
        } else {
            SavedState loSavedState = (SavedState) poState;
            super.onRestoreInstanceState(loSavedState.getSuperState());

            // Only ordinals written by onSaveInstanceState reach here, so they index the current
            // enum arrays.
            cEAccuracy = EAccuracy.values()[loSavedState.ciAccuracy];
            cEDirection = EDirection.values()[loSavedState.ciDirection];
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Modifie la prŽcision souhaitŽe
     * @param pEAccuracy prŽcision
     */
    public void setAccuracy(final EAccuracy pEAccuracy) {
        // The new step is read on the next onDraw and the next onTouchEvent.
        cEAccuracy = pEAccuracy;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * RŽcupŽre la prŽcision souhaitŽe
     * @return prŽcision
     */
    public EAccuracy getAccuracy() {
        return cEAccuracy;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Modifie la direction
     * @param pEDirection direction
     */
    public void setDirection(final EDirection pEDirection) {
        // Redraws only when the selection actually changes, so repeated taps on the same sector do
        // nothing.
        if (cEDirection != pEDirection) {
            cEDirection = pEDirection;
            invalidate();
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * RŽcupŽre la direction
     * @return direction
     */
    public EDirection getDirection() {
        return cEDirection;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see CompassView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int piWidthMeasureSpec, final int piHeightMeasureSpec) {
        // La vue est forcŽment carrŽ :)
        int liLength = Math.min(getMeasure(piWidthMeasureSpec, 200), getMeasure(piHeightMeasureSpec, 200));
        // The default when unspecified is 200 dp, twice CompassView's default.
        setMeasuredDimension(liLength, liLength);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see CompassView#onDraw(Canvas)
     */
    @Override
    protected void onDraw(final Canvas poCanvas) {
        int liCenterX = getMeasuredWidth() / 2;
        int liCenterY = getMeasuredHeight() / 2;
        // On retire 8px de margin autours
        int liRadius = Math.min(liCenterX, liCenterY) - 8;

        // On dessine les sŽparations entre les directions souhaitŽes
        EDirection[] laEDirections = EDirection.values();
        int liStep = cEAccuracy.getStep();
        int liDirections = laEDirections.length / liStep;
        // For example, 16 / 2 = 8 sectors of 45 degrees.
        float lfOffsetAngle = 360f / liDirections;

        for (int i = 0; i < liDirections; i++) {
            // Canvas angles grow clockwise from +x with y pointing down, so -90 points up to
            // north. Subtracting half a sector puts each line between two labels, for example
            // -112.5 degrees for i = 0 with 45-degree sectors.
            float lfAngle = (float) Math.toRadians(i * lfOffsetAngle - lfOffsetAngle / 2 - 90);
            float lfPointX = (float) (Math.cos(lfAngle) * liRadius);
            float lfPointY = (float) (Math.sin(lfAngle) * liRadius);
            poCanvas.drawLine(liCenterX, liCenterY, liCenterX + lfPointX, liCenterY + lfPointY, coTextPaint);
        }

        // Dessin du secteur de sŽlection
        float lfAngle = cEDirection.ordinal() / liStep * lfOffsetAngle - lfOffsetAngle / 2 - 90;
        // The selected sector starts at ordinal / step times the sector width, using integer
        // division. moveTo at the centre, followed by the arc and close, makes a wedge rather than
        // a bare arc.
        Path loPie = new Path();
        loPie.moveTo(liCenterX, liCenterY);
        loPie.arcTo(new RectF(liCenterX - liRadius, liCenterY - liRadius, liCenterX + liRadius, liCenterY + liRadius), lfAngle, lfOffsetAngle);
        loPie.close();
        poCanvas.drawPath(loPie, coSelectionPaint);

        // Dessin du texte de direction
        for (int i = 0; i < liDirections; i++) {
            // Labels use the same stride as the sectors, so each sector's label matches the touch
            // mapping.
            EDirection lEDirection = laEDirections[i * liStep];
            // The layout is built only to read the line ascent; the unlimited width keeps the
            // label on a single line.
            StaticLayout loLayout = new StaticLayout(lEDirection.getLabel(), coTextPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            lfAngle = (float) Math.toRadians(i * lfOffsetAngle - 90);
            // Labels sit at three quarters of the radius, inside the sector and clear of the
            // border lines.
            float lfTextPointX = (float) (Math.cos(lfAngle) * 0.75 * liRadius);
            float lfTextPointY = (float) (Math.sin(lfAngle) * 0.75 * liRadius);

            // getLineAscent is negative, so subtracting half of it moves the baseline down and
            // centres the text vertically on its point; the paint's CENTER alignment centres it
            // horizontally.
            poCanvas.drawText(lEDirection.getLabel(), liCenterX + lfTextPointX, liCenterY + lfTextPointY - loLayout.getLineAscent(0) / 2f, coTextPaint);
        }

        // Drawn last so it lies over the sectors; for example a 400 px view has radius 192 and a
        // compass radius of 76.8.
        drawCompass(poCanvas, liCenterX, liCenterY, liRadius / 2.5f);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Objet pour la gestion du cache de la vue
     */
    static class SavedState extends View.BaseSavedState {

        // Attributs priv
        int ciAccuracy;
        /**
         * Ordinals of EAccuracy and EDirection.
         */
        int ciDirection;

       /*----------------------------------------------------------------------------------------*/

        /**
         * Constructeur
         * @param poState State
         */
        SavedState(Parcelable poState) {
            super(poState);
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Constructeur
         * @param poParcelIn Parcel
         */
        SavedState(Parcel poParcelIn) {
            super(poParcelIn);

            // The reads must follow the same order as the writes in writeToParcel.
            ciAccuracy = poParcelIn.readInt();
            ciDirection = poParcelIn.readInt();
        }

        /*----------------------------------------------------------------------------------------*/

        @Override
        public void writeToParcel(Parcel poParcelOut, int piFlags) {
            super.writeToParcel(poParcelOut, piFlags);

            poParcelOut.writeInt(ciAccuracy);
            poParcelOut.writeInt(ciDirection);
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * CREATOR
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel poParcelIn) {
                // The framework rebuilds the state through this creator, which leads to the Parcel
                // constructor.
                return new SavedState(poParcelIn);
            }

            @Override
            public SavedState[] newArray(int piSize) {
                return new SavedState[piSize];
            }
        };
    }
}
