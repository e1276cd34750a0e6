/*
 * A TextView that works as a multi-choice spinner: a click opens a dialog listing the adapter's
 * StatedSpinnerItem labels with checkboxes, and each toggle writes straight into the matching
 * item. When the dialog is cancelled (back or OK), updateContent rewrites the text from the
 * selection count. Instance state saves the IDs of checked items. If state is restored before
 * setAdapter runs, the IDs are kept in caSLastSelection and applied once the adapter arrives.
 * setAdapter must be called before the view is clicked or refreshed, because those paths read the
 * adapter without a null check.
 */
package net.soltebex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.soltebex.android.R;

/**
 * Spinner multiple, avec ajout de la boite de dialogue de sélection.
 */
public class MultipleSpinner extends TextView {

    /**
     * Set only while the dialog is open and cleared when it is cancelled or the view is detached.
     */
    AlertDialog coPopup;

    /**
     * Holds restored item IDs when onRestoreInstanceState runs with no adapter yet; setAdapter
     * consumes it and resets it to null.
     */
    private String[] caSLastSelection;

    private AbsMultipleSpinnerAdapter coAdapter;

    /**
     * Each of these three stays null when its styled attribute is not set. A null prompt means the
     * dialog has no title, and the other two fall back to default strings in updateContent.
     */
    private CharSequence cSPrompt;
    private CharSequence cSNoSelectionMessage;
    private CharSequence cSMultipleSelectionMessage;

    public MultipleSpinner(Context poContext) {
        this(poContext, null);
    }

    public MultipleSpinner(Context poContext, AttributeSet poAttrs) {
        this(poContext, poAttrs, R.attr.multipleSpinnerStyle);
    }

    public MultipleSpinner(Context poContext, AttributeSet poAttrs, int piDefStyle) {
        super(poContext, poAttrs, piDefStyle);
        // Attributes are resolved from the XML first, then from the theme style given by
        // piDefStyle; poAttrs may be null from the one-argument constructor.
        final TypedArray loArray = poContext.obtainStyledAttributes(poAttrs, R.styleable.MultipleSpinner, piDefStyle, 0);
        this.cSPrompt = loArray.getString(R.styleable.MultipleSpinner_prompt);
        this.cSNoSelectionMessage = loArray.getString(R.styleable.MultipleSpinner_noselection);
        this.cSMultipleSelectionMessage = loArray.getString(R.styleable.MultipleSpinner_multipleselection);
        // The TypedArray is recycled only after all three strings are read, since it must not be
        // used after recycle.
        loArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses an open dialog so it does not outlive the view's window.
        if (coPopup != null && coPopup.isShowing()) {
            coPopup.dismiss();
            coPopup = null;
        }
    }

    /**
     * @param poAdapter the {@link AbsMultipleSpinnerAdapter} to be used.
     */
    public void setAdapter(AbsMultipleSpinnerAdapter poAdapter) {
        coAdapter = poAdapter;
        // Si l'état a été restauré...
        if (this.caSLastSelection != null) {
            // Each restored ID is looked up by ID, not by position, so the restore still works if
            // the adapter order differs.
            for (int liIndex = this.caSLastSelection.length - 1; liIndex >= 0; liIndex--) {
                // On sélectionne les items
                StatedSpinnerItem loItem = poAdapter.getItem(this.caSLastSelection[liIndex]);
                loItem.setChecked(true);
            }
            // Les items ont été restaurés
            caSLastSelection = null;
        }
        // The text is refreshed even when nothing was restored, so the view shows the no-selection
        // message or the current selection right after binding.
        updateContent();
    }

    /**
     * Get the current adapter
     *
     * @return The AbsMultipleSpinnerAdapter currently used
     */
    public AbsMultipleSpinnerAdapter getAdapter() {
        return coAdapter;
    }

    public CharSequence getPrompt() {
        return cSPrompt;
    }

    public void setPrompt(CharSequence pSPrompt) {
        cSPrompt = pSPrompt;
    }

    public void setPromptId(int piPromptId) {
        cSPrompt = getContext().getText(piPromptId);
    }

    public CharSequence getNoSelectionMessage() {
        return cSNoSelectionMessage;
    }

    public void setNoSelectionMessage(CharSequence pSMessage) {
        cSNoSelectionMessage = pSMessage;
    }

    public void setNoSelectionMessageId(int piMessageId) {
        cSNoSelectionMessage = getContext().getText(piMessageId);
    }

    public CharSequence getMultipleSelectionMessage() {
        return cSMultipleSelectionMessage;
    }

    public void setMultipleSelectionMessage(CharSequence pSMessage) {
        cSMultipleSelectionMessage = pSMessage;
    }

    public void setMultipleSelectionMessageId(int piMessageId) {
        cSMultipleSelectionMessage = getContext().getText(piMessageId);
    }

    /**
     * Returns true without calling super, so an OnClickListener set on this view is not invoked;
     * the dialog takes its place.
     */
    @Override
    public boolean performClick() {
        final AbsMultipleSpinnerAdapter loAdapter = getAdapter();
        // Labels and initial check states are copied into parallel arrays indexed like the
        // adapter, because the dialog's piWhich index is then used to reach the same adapter
        // position.
        CharSequence[] laSLabels = new CharSequence[loAdapter.getCount()];
        boolean[] labInitStates = new boolean[laSLabels.length];
        for (int liIndex = laSLabels.length - 1; liIndex >= 0; liIndex--) {
            StatedSpinnerItem loItem = loAdapter.getItem(liIndex);
            laSLabels[liIndex] = loItem.toString();
            labInitStates[liIndex] = loItem.isChecked();
        }

        AlertDialog.Builder loBuilder = new AlertDialog.Builder(getContext());
        if (cSPrompt != null) {
            loBuilder.setTitle(cSPrompt);
        }
        coPopup = loBuilder.setMultiChoiceItems(laSLabels, labInitStates, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface poDialog, int piWhich, boolean pbIsChecked) {
                    // The item changes at once, before OK is pressed; the view text is only
                    // refreshed later, in onCancel.
                    getAdapter().getItem(piWhich).setChecked(pbIsChecked);
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface poDialog, int piWhich) {
                    // OK cancels instead of dismissing, so OK and the back button both go through
                    // the same onCancel refresh.
                    poDialog.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface poDialog) {
                    updateContent();
                    poDialog.dismiss();
                    coPopup = null;
                }
            }).show();

        return true;
    }

    public void updateContent() {
        // Three cases by count. Zero shows the no-selection text. One shows that item's label.
        // More than one formats the multiple-selection text with the count.
        int liCount = this.coAdapter.getSelectedCount();
        if (liCount == 0) {
            if (cSNoSelectionMessage == null) {
                setText(R.string.multipleselect_default_noselection);
            } else {
                setText(this.cSNoSelectionMessage);
            }
        } else if (liCount == 1) {
            setText(this.coAdapter.getFirstSelectedItem().toString());
        } else {
            if (this.cSMultipleSelectionMessage == null) {
                String lSMessage = getContext().getText(R.string.multipleselect_default_selectionmultiple).toString();
                // The count is the format argument; with a format such as "%d selected" and three
                // checked items, the text becomes "3 selected".
                setText(String.format(lSMessage, liCount));
            } else {
                setText(String.format(this.cSMultipleSelectionMessage.toString(), liCount));
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable loState = super.onSaveInstanceState();
        SavedState loSavedState = new SavedState(loState);
        AbsMultipleSpinnerAdapter loAdapter = getAdapter();
        if (loAdapter != null) {
            ArrayList<String> lSelectedIds = new ArrayList<String>();
            // Stores IDs rather than positions, so the matching setAdapter and restore code can
            // find items by ID.
            for (int liIndex = loAdapter.getCount() - 1; liIndex >= 0; liIndex--) {
                StatedSpinnerItem loItem = loAdapter.getItem(liIndex);
                if (loItem.isChecked()) {
                    lSelectedIds.add(loItem.getId());
                }
            }
            int liCount = lSelectedIds.size();
            // An empty selection leaves caSSelection null, so a restored state never holds an
            // empty array.
            if (liCount > 0) {
                loSavedState.caSSelection = lSelectedIds.toArray(new String[liCount]);
            }
        }
        return loSavedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable poState) {
        if (!(poState instanceof SavedState)) {
            super.onRestoreInstanceState(poState);
            return;
        }
        SavedState loSavedState = (SavedState) poState;
        super.onRestoreInstanceState(loSavedState.getSuperState());
        AbsMultipleSpinnerAdapter loAdapter = getAdapter();
        // State can arrive before the adapter, for example when the adapter is set after the view
        // is inflated and restored, so the IDs are deferred.
        if (loAdapter == null) {
            // Adaptateur non défini, on retient les items pour plus tard
            this.caSLastSelection = loSavedState.caSSelection;
        } else {
            this.caSLastSelection = null;
            // Saved IDs are only set to checked here; items not listed keep whatever state the
            // adapter already gave them.
            if (loSavedState.caSSelection != null) {
                // Sélection des items
                for (int liIndex = loSavedState.caSSelection.length - 1; liIndex >= 0; liIndex--) {
                    StatedSpinnerItem loItem = loAdapter.getItem(loSavedState.caSSelection[liIndex]);
                    loItem.setChecked(true);
                }
                updateContent();
            }
        }
    }

    static class SavedState extends View.BaseSavedState {

        /**
         * Null means nothing was selected; it is never an empty array.
         */
        String[] caSSelection;

        SavedState(Parcelable poState) {
            super(poState);
        }

        SavedState(Parcel poParcelIn) {
            super(poParcelIn);
            // A count of zero stands for a null selection, which mirrors writeToParcel.
            int liCount = poParcelIn.readInt();
            if (liCount > 0) {
                this.caSSelection = new String[liCount];
                poParcelIn.readStringArray(caSSelection);
            }
        }

        @Override
        public void writeToParcel(Parcel poParcelOut, int piFlags) {
            super.writeToParcel(poParcelOut, piFlags);
            // A leading count is written so the Parcel constructor knows whether, and at what
            // size, to allocate the array before reading.
            if (caSSelection == null) {
                poParcelOut.writeInt(0);
            } else {
                int liCount = caSSelection.length;
                poParcelOut.writeInt(liCount);
                poParcelOut.writeStringArray(caSSelection);
            }
        }

        /**
         * Android's Parcelable contract requires this CREATOR to rebuild the saved state from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel poParcelIn) {
                return new SavedState(poParcelIn);
            }

            @Override
            public SavedState[] newArray(int piSize) {
                return new SavedState[piSize];
            }
        };
    }

}
