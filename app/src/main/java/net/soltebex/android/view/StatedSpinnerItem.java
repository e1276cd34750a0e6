package net.soltebex.android.view;

/**
 * Item contenu dans un spinner multiple
 */
public class StatedSpinnerItem extends SpinnerItem {
    /**
     * Selection state. MultipleSpinner reads and writes it directly, so the item is the only
     * record of whether it is checked.
     */
    private boolean cbState;

    /**
     * Constructeur.
     * 
     * @param pSId l'ID de l'item
     * @param pSLabel le label de l'item
     * @param pbInitState l'état de selection initial
     */
    public StatedSpinnerItem(String pSId, String pSLabel, boolean pbInitState) {
        super(pSId, pSLabel);
        this.cbState = pbInitState;
    }

    /**
     * @return l'état de sélection
     */
    public boolean isChecked() {
        return cbState;
    }

    /**
     * @param pbChecked l'état de sélection
     */
    public void setChecked(boolean pbChecked) {
        this.cbState = pbChecked;
    }

}
