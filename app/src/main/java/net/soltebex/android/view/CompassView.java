package net.soltebex.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import net.soltebex.android.R;
import net.soltebex.android.util.Toolkit;

/**
 * Boussole
 */
public class CompassView extends View {

	static final int DELAY = 20;
	static final float DURATION = 600f;

    // Attributs de classe
    private final AnimationTask coAnimationTask = new AnimationTask();

    // Attributs privºs
    private Drawable coBackgroundDrawable;
    private Paint coCirclePaint;
    private Drawable coArrowDrawable;
    private Paint coNorthPaint;
    private Paint coSouthPaint;
    private Bitmap coArrowShadowMask;
    float cfOrientationFromNorth = 0;
    private Path coTrianglePath;

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     */
    public CompassView(Context poContext) {
        super(poContext);
        initView(null);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     */
    public CompassView(Context poContext, AttributeSet poAttrs) {
        super(poContext, poAttrs);
        initView(poAttrs);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Constructeur
     */
    public CompassView(Context poContext, AttributeSet poAttrs, int piDefStyle) {
        super(poContext, poAttrs, piDefStyle);
        initView(poAttrs);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Initialise la vue
     * @param poAttrs attributs
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initView(AttributeSet poAttrs) {
		// Compatibilitš avec l'activation de l'accŽlŽration matŽrielle
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer keeps the blur mask filter and the shadow layers drawn.
			// Hardware-accelerated canvases ignore them on many API levels.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// lecture des attributs
		Resources loResources = getResources();
		int liDrawableId;
		// -1 means no attribute, or no attribute set at all. Exactly one of coCirclePaint and
		// coBackgroundDrawable ends up non-null, and drawCompass relies on this.
		liDrawableId = poAttrs == null ? -1 : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_background_drawable", -1);
		if (liDrawableId == -1) {
			coCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			coCirclePaint.setColor(loResources.getColor(poAttrs == null ? R.color.compassCircle : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_background_color", R.color.compassCircle)));
		} else {
			coBackgroundDrawable = loResources.getDrawable(liDrawableId);
		}

		liDrawableId = poAttrs == null ? -1 : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_arrow_drawable", -1);
		if (liDrawableId == -1) {
			coNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			coNorthPaint.setColor(loResources.getColor(poAttrs == null ? R.color.northPointer : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_north_color", R.color.northPointer)));

			coSouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			coSouthPaint.setColor(loResources.getColor(poAttrs == null ? R.color.southPointer : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_south_color", R.color.southPointer)));
		} else {
			coArrowDrawable = loResources.getDrawable(liDrawableId);
			if (coArrowDrawable instanceof BitmapDrawable) {
				// Create blur shadow
				Paint loBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				loBlurPaint.setColor(0xC0101010);
				loBlurPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER));

				Bitmap loBitmap = ((BitmapDrawable) coArrowDrawable).getBitmap();
				// The array receives the mask's offset. It is not read afterwards, because
				// drawCompass centres the mask by its own size.
				coArrowShadowMask = loBitmap.extractAlpha(loBlurPaint, new int[] { -12, -12 });
			}
		}

		// Initialise les Žlements si non gŽrŽs par le noÏud
		if ((coBackgroundDrawable == null) || (coArrowDrawable == null))
			coTrianglePath = new Path();
		if ((coBackgroundDrawable == null) && (coNorthPaint == null)) {
			coNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			coNorthPaint.setColor(loResources.getColor(poAttrs == null ? R.color.northPointer : poAttrs.getAttributeResourceValue(Toolkit.SOLTEBEX_APK_ANDROID_NAMESPACE, "compass_north_color", R.color.northPointer)));
		}
	}

    /*--------------------------------------------------------------------------------------------*/

    /**
     * s'il y eut une prŽcŽdente rotation, getNorthOrientation n'est pas constante dans le temps car
     * la rotation que l'on souhaite obtenir est une rotation animŽe donc incrŽmentalement modifiŽe.
     * Cette orientation correspond aussi ˆ la rotation de la cible et le point nord ˆ l'inverse de
     * la rotation de la boussole.
     * @return l'orientation du nord en degrŽs ˆ partir du nord vers l'est.
     */
    public float getNorthOrientation() {
        return cfOrientationFromNorth;
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Modifie la dire,tion du nord affichŽe avec une rotation animŽe entre le dernier cap et le
     * nouveau.
     * @param pfOrientation New target orientation in degrees
     */
    public void setNorthOrientation(final float pfOrientation) {
        // Compared against the value currently displayed. During an animation this is an
        // intermediate value, so the same target can restart the animation.
        if (pfOrientation != cfOrientationFromNorth) {
            coAnimationTask.startAnimation(pfOrientation);
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int piWidthMeasureSpec, final int piHeightMeasureSpec) {
        // La vue est forcŽment carrŽ :)
        int liLength = Math.min(getMeasure(piWidthMeasureSpec, 100), getMeasure(piHeightMeasureSpec, 100));
        // Square, using the smaller of the two sizes. The default is 100 dp when unspecified.
        setMeasuredDimension(liLength, liLength);
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Calcule la taille de la vue.
     * @param poMeasureSpec measureSpec coupled by view's parent.
     * @param piDefault default width in dp if measureSpec returns UNSPECIFIED
     * @return Final length in pixel for measured view
     */
    protected int getMeasure(final int poMeasureSpec, final int piDefault) {
        final int liMode = MeasureSpec.getMode(poMeasureSpec);
        switch (liMode) {
            case MeasureSpec.UNSPECIFIED:
                return Toolkit.getDipToPixels(piDefault);
            // AT_MOST and EXACTLY both take the parent's size as given.
            default:
                return (MeasureSpec.getSize(poMeasureSpec));
        }
    }

    /*--------------------------------------------------------------------------------------------*/

    /**
     * {@inheritDoc}
     *
     * @see View#onDraw(Canvas)
     */
	@Override
	protected void onDraw(Canvas poCanvas) {
		// The radius follows the smaller half-dimension, so the compass fits even if the measured
		// size is not square.
		int liPosX = getMeasuredWidth() / 2;
		int liPosY = getMeasuredHeight() / 2;
		int liRadius = Math.min(liPosX, liPosY);

		drawCompass(poCanvas, liPosX, liPosY, liRadius);
	}

	/*--------------------------------------------------------------------------------------------*/

    /**
     * Dessine la boussole centrŽe sur le point donnŽ
     */
	protected void drawCompass(Canvas poCanvas, int piPosX, int piPosY, float pfRadius) {
		// Saves the canvas before moving the origin to the centre; restore() at the end undoes
		// both the translation and the rotation.
		poCanvas.save();
		poCanvas.translate(piPosX, piPosY);

		// Dessin du rond de fond
		if (coBackgroundDrawable == null) {
			// Dessin du Compas
			poCanvas.drawCircle(0, 0, pfRadius, coCirclePaint);

			// On dessine le chevron rouge
			coTrianglePath.reset();
			// Canvas angles run clockwise from +x with y pointing down, so 267 to 273 is a
			// 6-degree arc centred straight up. Closing at 0.8 of the radius makes the north mark.
			coTrianglePath.arcTo(new RectF(-pfRadius, -pfRadius, pfRadius, pfRadius), 267f, 6f);
			coTrianglePath.lineTo(0, -pfRadius * 0.8f);
			coTrianglePath.close();
			poCanvas.drawPath(coTrianglePath, coNorthPaint);

		} else if (coBackgroundDrawable instanceof BitmapDrawable) {
			Bitmap loBitmap = ((BitmapDrawable) coBackgroundDrawable).getBitmap();
			// The bitmap is drawn at its own size and centred; it is not scaled to the radius.
			poCanvas.drawBitmap(loBitmap, -loBitmap.getWidth() / 2, -loBitmap.getHeight() / 2, null);
		} else {
			coBackgroundDrawable.setBounds((int) -pfRadius, (int) -pfRadius, (int) pfRadius, (int) pfRadius);
			coBackgroundDrawable.draw(poCanvas);
		}

		// Rotation inverse de la boussole pour prendre en compte la rotation en cas de notifications incrŽmentales
		poCanvas.rotate(-cfOrientationFromNorth, 0, 0);

		if (coArrowDrawable == null) {
			// On dessine le chevron
			coTrianglePath.reset();
			// Triangle from the rim at the bottom to a 20 px base through the centre. Rotating 180
			// degrees reuses the same path for the north half.
			coTrianglePath.moveTo(0, pfRadius);
			coTrianglePath.lineTo(-10, 0);
			coTrianglePath.lineTo(10, 0);
			coTrianglePath.close();
			poCanvas.drawPath(coTrianglePath, coSouthPaint);

			// On dessine le chevron rouge
			poCanvas.rotate(180, 0, 0);
			poCanvas.drawPath(coTrianglePath, coNorthPaint);
		} else if (coArrowDrawable instanceof BitmapDrawable) {
			Bitmap loBitmap = ((BitmapDrawable) coArrowDrawable).getBitmap();
			// The mask is never null here, because initView creates it whenever the arrow is a
			// BitmapDrawable. It is drawn first so the arrow covers it.
			poCanvas.drawBitmap(coArrowShadowMask, -coArrowShadowMask.getWidth() / 2, -coArrowShadowMask.getHeight() / 2, null);
			poCanvas.drawBitmap(loBitmap, -loBitmap.getWidth() / 2, -loBitmap.getHeight() / 2, null);
		} else {
			coArrowDrawable.setBounds((int) -pfRadius, (int) -pfRadius, (int) pfRadius, (int) pfRadius);
			coArrowDrawable.draw(poCanvas);
		}

		poCanvas.restore();
	}

    /*--------------------------------------------------------------------------------------------*/

    /**
     * Classe de gestion de l'animation
     */
    private class AnimationTask implements Runnable {
        private float cfStartNorthOrientation;
        private float cfEndNorthOrientation;
        private long clStartTime;

        /**
         * Cosntructeur
         */
        AnimationTask() {
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * DŽclenche l'animation
         */
        public void startAnimation(final float pfToOrientation) {
            // Cancels any step still queued. A new target restarts from the current interpolated
            // orientation, not from the previous target.
            removeCallbacks(this);
            cfStartNorthOrientation = cfOrientationFromNorth;
            cfEndNorthOrientation = pfToOrientation;
            // Takes the shortest way round. From 350 to 10, the end becomes 370 and the needle
            // turns 20 degrees through north. From 10 to 350, the start becomes 370. The modulo in
            // run() brings the displayed value back below 360.
            if (cfEndNorthOrientation - cfStartNorthOrientation > 180)
                cfStartNorthOrientation += 360;
            else if (cfStartNorthOrientation - cfEndNorthOrientation > 180)
                cfEndNorthOrientation += 360;

            clStartTime = SystemClock.uptimeMillis();
            postDelayed(this, DELAY);
        }

        /*----------------------------------------------------------------------------------------*/

        /**
         * Un step d'animation !
         */
        @Override
        public void run() {
            long llTime = SystemClock.uptimeMillis() - clStartTime;
            float lfNorthOrientation;
            // Past DURATION the value snaps to the exact target and no further step is posted,
            // which ends the animation.
            if (llTime > DURATION) {
                lfNorthOrientation = cfEndNorthOrientation;
                removeCallbacks(this);
            } else {
                // DURATION is a float, so the fraction is not truncated. At 300 ms of 600 the
                // value is halfway between start and end.
                lfNorthOrientation = cfStartNorthOrientation + (llTime / DURATION) * (cfEndNorthOrientation - cfStartNorthOrientation);
                postDelayed(this, DELAY);
            }

            // Keeps the stored orientation below 360 after the shortest-path offset of up to 360
            // added in startAnimation.
            cfOrientationFromNorth = lfNorthOrientation % 360f;
            invalidate();
        }
    }
}
