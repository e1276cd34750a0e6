package net.soltebex.android.view;

/**
 * Item contenu dans un spinner multiple
 */
public class SpinnerItem {
    private final String cSId;
    private final String cSLabel;

    /**
     * Constructeur.
     * 
     * @param pSId l'ID de l'item
     * @param pSLabel le label de l'item
     */
    public SpinnerItem(String pSId, String pSLabel) {
        this.cSId = pSId;
        // A null label falls back to the id, so toString, and thus the displayed text, is then the
        // id.
        if (pSLabel == null) {
            this.cSLabel = pSId;
        } else {
            this.cSLabel = pSLabel;
        }
    }

    /**
     * @return l'id
     */
    public String getId() {
        return cSId;
    }

    /**
     * @return le label de l'item
     */
    @Override
    public String toString() {
        return cSLabel;
    }

}
