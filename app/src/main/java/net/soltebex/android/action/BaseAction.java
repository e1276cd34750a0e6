package net.soltebex.android.action;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.MenuItem;
import android.widget.ImageButton;

import net.soltebex.android.util.ImageLoader;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base des objets supportant le <b>IAction</b>.
 * @see IAction
 */
public abstract class BaseAction implements IAction {

    /** Identifiant de l'action. */
    private int ciId;
    /** Type de l'action. */
    private String cSType;
    /** Texte à afficher. */
    private String cSLabel;
    /** Image à afficher. */
    private String cSImageURI;

    /** Identifiant de l'image à afficher, si elle est connue. */
    private int ciIconRes = -1;
    /** Image à afficher, si elle est connue. */
    private Drawable coDrawable;

    /** Constructeur par défaut du <b>BaseAction</b> ne réalisant aucun traitement. */
    protected BaseAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseAction(final Parcel mSource) {
        // Read order must match writeToParcel exactly: type, id, label, image URI. Subclasses read
        // their own fields after this call. The drawable and icon resource are never parcelled, so
        // a rebuilt action keeps only the image URI.
        cSType = mSource.readString();
        ciId = mSource.readInt();
        cSLabel = mSource.readString();
        cSImageURI = mSource.readString();
    }

    /** {@inheritDoc} */
    public int getId() {
        return ciId;
    }

    /** {@inheritDoc} */
    public void setId(final int piId) {
        ciId = piId;
    }

    /** {@inheritDoc} */
    public String getType() {
        return cSType;
    }

    /** {@inheritDoc} */
    public void setType(final String pSType) {
        cSType = pSType;
    }

    /**
     * Indique si une URI d'image est définie.
     * @return <code>true</code> si une URI d'image est définie.
     */
    public boolean hasImage() {
        // True for any non-null URI, including an empty one.
        return cSImageURI != null;
    }

    /**
     * Retourne l'URI de l'image à afficher.
     * @return URI de l'image à afficher.
     */
    public String getImageURI() {
        return cSImageURI;
    }

    /**
     * Définit l'URI de l'image à afficher.
     * @param pSImageURI URI de l'image à afficher.
     */
    public void setImageURI(final String pSImageURI) {
        cSImageURI = pSImageURI;
    }

    /**
     * Défini l'image à utiliser par le lecteur.
     * @param poDrawable Instance de l'image à utiliser dans le lecteur.
     */
    protected void setDrawable(final Drawable poDrawable) {
        coDrawable = poDrawable;
    }

    /**
     * Défini d'image à utiliser par le lecteur.
     * @param piIconRes Identifiant de l'image à utiliser dans le lecteur.
     */
    protected void setDrawable(final int piIconRes) {
        // -1 is the "no resource" marker tested by the load methods, so passing -1 clears a
        // previously set resource.
        ciIconRes = piIconRes;
    }

    /**
     * Retourne une éventuelle instance d'image à utiliser par le lecteur.
     * @return Instance d'image à utiliser par le lecteur, ou
     * <code>null</code> si aucune n'a été spécifiée.
     */
    public Drawable getDrawable() {
        return coDrawable;
    }

    /**
     * Retourne l'identifiant de l'éventuelle image à utiliser par le lecteur.
     * @return Identifiant de l'image à utiliser par le lecteur, ou
     * <code>-1</code> si aucune n'a été spécifiée.
     */
    public int getIconRes() {
        return ciIconRes;
    }

    /**
     * Charge la ressource image de l'action dans un <b>MenuItem</b>.
     * @param piContext         Contexte appelant.
     * @param poTargetMenuItem  MenuItem dans lequel charger l'image.
     * @param piPreferredWidth  Largeur maximum de l'image à charger, en pixel.
     * @param piPreferredHeight Hauteur maximum de l'image à charger, en pixel.
     */
    public void loadDrawableInActionMenuItem(
            final int piContext, final MenuItem poTargetMenuItem,
            final int piPreferredWidth, final int piPreferredHeight) {
        // The image is chosen in this order: an explicit drawable, then a resource id, then a load
        // through ImageLoader from the image URI.
        if (coDrawable != null) {
            poTargetMenuItem.setIcon(coDrawable);
        } else if (ciIconRes != -1) {
            poTargetMenuItem.setIcon(ciIconRes);
        } else {
            ImageLoader.getInstance().loadBitmapInMenuItem(
                piContext, cSImageURI, piPreferredWidth, piPreferredHeight, poTargetMenuItem, -1);
        }
    }

    /**
     * Charge la ressource image de l'action dans un <b>ImageButton</b>.
     * @param piContext         Contexte appelant.
     * @param poTargetImageButton  ImageButton dans lequel charger l'image.
     * @param piPreferredWidth  Largeur maximum de l'image à charger, en pixel.
     * @param piPreferredHeight Hauteur maximum de l'image à charger, en pixel.
     */
    public void loadDrawableInImageButton(final int piContext,
                                          final ImageButton poTargetImageButton,
                                          final int piPreferredWidth, final int piPreferredHeight) {

        // Same order of precedence as for menu items.
        if (coDrawable != null) {
            poTargetImageButton.setImageDrawable(coDrawable);
        } else if (ciIconRes != -1) {
            poTargetImageButton.setImageResource(ciIconRes);
        } else {
            ImageLoader.getInstance().loadBitmapInImageView(
                    piContext, cSImageURI, piPreferredWidth, piPreferredHeight, poTargetImageButton, -1);
        }
    }

    /** {@inheritDoc} */
    public String getLabel() {
        return cSLabel;
    }

    /** {@inheritDoc} */
    public void setLabel(final String pSLabel) {
        cSLabel = pSLabel;
    }

    /** {@inheritDoc} */
    public int describeContents() {
        // 0: none of the parcelled fields is a file descriptor.
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        // Write order is the read order of the parcel constructor. Changing one without the other
        // shifts every later field, including those appended by subclasses.
        poDest.writeString(cSType);
        poDest.writeInt(ciId);
        poDest.writeString(cSLabel);
        poDest.writeString(cSImageURI);
    }

    /** {@inheritDoc} */
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        // Both keys are read through optString, so a missing key does not throw here.
        setLabel(poObject.optString("label"));
        setImageURI(poObject.optString("img"));
    }

} // Fin de la classe BaseAction.
