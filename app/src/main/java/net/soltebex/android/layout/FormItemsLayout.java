/*
 * Displays one form record by delegating to a form item that the application registry picks from
 * the record's "valuetype" field. getView has that form item build the view, then fills the label
 * and tip when both the view ids and the record values exist. bindFields looks up the editor view
 * and has the form item bind the record's value into it. There is no view holder, so each bind
 * looks up the views again.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.form.IFormItem;
import net.soltebex.android.util.Log;

/**
 * Permet d'afficher un record de type form.
 */
public class FormItemsLayout extends BaseViewItemsLayout {

    public FormItemsLayout() {
    }

    @Override
    public View getView(Context poContext, RemoteRecord poRecord) {
        // The cast makes the compiler pick the FormRemoteRecord overload below rather than recurse
        // into this method. A record that is not a FormRemoteRecord throws ClassCastException
        // here.
        return getView(poContext, (FormRemoteRecord) poRecord);
    }

    public View getView(Context poContext, FormRemoteRecord poRecord) {
        View loView;
        IFormItem loFormItem;
        String lSEditorType, lSValue;
        /* On vérifie que le type est bien enregistré au près du registre. */
        lSEditorType = poRecord.getFieldValue("valuetype");
        loFormItem = DiaappApplication.getRegistry().getFormItem(lSEditorType);

        // An editor type that is not registered, or a null "valuetype", is logged and gives a null
        // view to the caller.
        if (loFormItem == null) {
            loView = null;
            Log.e("DiaAppLib", "Missing form editor " + lSEditorType + " - ignoring");
        } else {
            /* On obtient la vue. */
            loView = loFormItem.getView(poContext, poRecord);
            if (loView != null) {
                TextView loLabelView;
                /*
                 * Maintenant on place le label si on en a un.
                 */
                lSValue = poRecord.getFieldValue("label");
                loLabelView = (TextView) loView.findViewById(R.id.label);
                // The label is shown only when the view has a label id and the record has a
                // "label" value. Otherwise the view keeps the visibility the form item gave it.
                if (loLabelView != null && lSValue != null) {
                    loLabelView.setText(lSValue);
                    loLabelView.setVisibility(View.VISIBLE);
                }

                /* Puis celui du tip. */
                loLabelView = (TextView) loView.findViewById(R.id.tip);
                // The view is checked before the tip value is read, the reverse of the label's
                // order, but the outcome is the same: a tip is shown only when both are present.
                if (loLabelView != null) {
                    lSValue = poRecord.getFieldValue("tip");
                    if (lSValue != null) {
                        loLabelView.setText(lSValue);
                        loLabelView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return loView;
    }

    @Override
    public void bindFields(View poView, RemoteRecords<? extends RemoteRecord> poRecords, RemoteRecord poRecord) {
        // As in getView, the cast selects the form overload. A non-form record throws
        // ClassCastException.
        bindFields(poView, poRecords, (FormRemoteRecord) poRecord);
    }

    public void bindFields(View poView, RemoteRecords<? extends RemoteRecord> poRecords, FormRemoteRecord poRecord) {
        IFormItem loFormItem;
        String lSEditorType;
        /* On vérifie que le type est bien enregistré au près du registre. */
        lSEditorType = poRecord.getFieldValue("valuetype");
        // The registry is queried again at every bind. An unknown type makes the bind do nothing,
        // and unlike getView it logs nothing.
        loFormItem = DiaappApplication.getRegistry().getFormItem(lSEditorType);

        if (loFormItem != null) {
            /* On obtient le nom de la vue qui servira à contenir l'éditeur */
            View loEditor = poView.findViewById(poRecord.getViewId(R.id.editor));
            if (loEditor != null) {
                loFormItem.bindValue(loEditor, poRecord);
            }
        }
    }

    @Override
    public IViewHolder getViewHolder(View poView) {
        // The ItemViewConfiguration the adapter builds then carries a null holder, which is
        // harmless because bindFields here never reads the tag.
        return null;
    }
}
