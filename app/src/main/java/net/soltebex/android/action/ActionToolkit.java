package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Toolkit;

/**
 * La classe <b>ActionToolkit</b> regroupe un ensemble de méthodes
 * statiques utiles aux action.
 */
public final class ActionToolkit {

    /** Constructeur privé afin d'éviter l'instanciation de cette classe. */
    private ActionToolkit() {
    }

    /**
     * Générateur de Spinner pour la barre d'action.
     *
     * @param contextActivity   Activité liée au contexte
     * @param mAdapter          Adaptateur
     * @param clickListener     Gestionnaire du clique sur la barre
     *
     * @return Instance de Spinner correctement initialisé pour les barre d'action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Spinner getSpinnerActionView(final Context contextActivity,
                                               final SpinnerAdapter mAdapter,
                                               final AdapterView.OnItemSelectedListener clickListener) {
        // The action-bar drop-down style gives the spinner the look of the platform action-bar
        // spinner. The null attribute set means no XML attributes are applied.
        final Spinner loLayersSpinner = new Spinner(
                contextActivity,  null, android.R.attr.actionDropDownStyle);
        loLayersSpinner.setAdapter(mAdapter);

        // setBackground exists only from API 16. Older releases get the same drawable through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            loLayersSpinner.setBackgroundDrawable(Toolkit.getAttrReferencedDrawable(
                    android.R.attr.selectableItemBackground));
        } else {
            loLayersSpinner.setBackground(Toolkit.getAttrReferencedDrawable(
                    android.R.attr.selectableItemBackground));
        }
        // Dimensions come from the application resources, not from the passed activity context.
        final Resources loResources = DiaappApplication.getInstance().getResources();
        loLayersSpinner.setMinimumWidth(loResources.getDimensionPixelSize(R.dimen.actionbar_button_width));

        final int liPadding = loResources.getDimensionPixelSize(R.dimen.actionbar_button_padding);
        loLayersSpinner.setPadding(liPadding, 0, liPadding, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            loLayersSpinner.setGravity(Gravity.CENTER);
        }
        // The spinner fills its parent in both directions, so the action-bar slot decides the
        // final size, subject to the minimum width set above.
        loLayersSpinner.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null listener leaves the spinner without selection callbacks.
        if (clickListener != null) {
            loLayersSpinner.setOnItemSelectedListener(clickListener);
        }
        return loLayersSpinner;
    }

} // Fin de la classe ActionToolkit.
