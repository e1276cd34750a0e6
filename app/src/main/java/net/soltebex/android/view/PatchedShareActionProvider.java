/*
 * A share action provider with two additions. After the base class builds its action view,
 * reflection reaches that view's private mActivityChooserContent layout and sets its height to
 * WRAP_CONTENT; any failure is only logged and the unchanged view is returned. The share intent is
 * also remembered, so the default action opens the system app chooser with the fallback title.
 * setShareIntent must therefore be called before the default action runs.
 */
package net.soltebex.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PatchedShareActionProvider extends ShareActionProvider {
    private final Context coContext;
    private final String cSFallbackSharingTitle;
    private Intent coShareIntent;

    public PatchedShareActionProvider(Context poContext, String pSFallbackSharingTitle) {
        super(poContext);
        this.coContext = poContext;
        this.cSFallbackSharingTitle = pSFallbackSharingTitle;
    }

    @Override
    public View onCreateActionView() {
        // Corrige le bug android #26027
        View loView = super.onCreateActionView();
        try {
            // Accès à la vue interne de sélection de l'activité
            Field loField = loView.getClass().getDeclaredField("mActivityChooserContent");
            // The field is private, so access must be forced before it can be read.
            loField.setAccessible(true);
            LinearLayout loLayout = (LinearLayout) loField.get(loView);

            // Corrige la hauteur du layout
            loLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } catch (Exception e) {
            // Reached if the field is absent, is not a LinearLayout, or has no layout params; the
            // view is still returned.
            Log.w("DiaAppLib", "Impossible de corriger le bug android #26027");
        }
        return loView;
    }

    @Override
    public void setShareIntent(Intent poShareIntent) {
        super.setShareIntent(poShareIntent);
        // Kept so onPerformDefaultAction can wrap the intent in a chooser.
        this.coShareIntent = poShareIntent;
    }

    /**
     * Réalise l'action par défaut : affiche le sélecteur d'applications de partage.
     */
    @Override
    public boolean onPerformDefaultAction() {
        // Display the fallback Intent chooser
        this.coContext.startActivity(Intent.createChooser(coShareIntent, this.cSFallbackSharingTitle));
        // True reports that the action was handled.
        return true;
    }

}
