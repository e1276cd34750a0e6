/*
 * Turns a record into a list item with a title, a summary and a date. getView inflates the item
 * layout and has replaceFieldView adapt each field view to the field type the record reports, with
 * a style for each field. bindFields then fills the three fields. When the view's tag holds an
 * ItemViewConfiguration, it reads the text views cached by the holder from getViewHolder;
 * otherwise it falls back to the base class binding. The two arrays pair field names with view ids
 * by position.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

/**
 * Exemple basique de mise en forme de records.
 */
public class DefaultLightItemsLayout extends BaseViewItemsLayout {

    /**
     * These keys are used both to ask the record for a field's type and to fill that field, so the
     * names must match the record's field names.
     */
    private static final String RECORDFIELD_TITLE = "title";
    private static final String RECORDFIELD_SUMMARY = "summary";
    private static final String RECORDFIELD_DATE = "date";

    /**
     * coFieldsId and coFieldsRes are parallel arrays: index 1 pairs "summary" with R.id.summary.
     * Reordering one array without the other mismatches every field after the change.
     */
    private final String[] coFieldsId = {RECORDFIELD_TITLE, RECORDFIELD_SUMMARY, RECORDFIELD_DATE};
    private final int[] coFieldsRes = {R.id.title, R.id.summary, R.id.date};

    @Override
    public String[] getFieldsId() {
        // The same array instance is returned on every call, so a caller that writes into it
        // changes the mapping for this layout instance.
        return coFieldsId;
    }

    @Override
    public int[] getFieldsResources() {
        return coFieldsRes;
    }

    @Override
    public View getView(Context poContext, RemoteRecord poRecord) {
        ViewGroup loLayout;
        LayoutInflater loLayoutInflater;

        loLayoutInflater = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null root means the XML root's layout params are not tied to a parent, and the view
        // is returned unattached for the list to place.
        loLayout = (ViewGroup) loLayoutInflater.inflate(R.layout.listitems_layout_defaultlight, null);

        replaceFieldView(loLayout, R.id.title, poRecord.getFieldType(RECORDFIELD_TITLE), R.style.Soltebex_ItemsLayout_DefaultLight_Title, poContext);
        replaceFieldView(loLayout, R.id.date, poRecord.getFieldType(RECORDFIELD_DATE), R.style.Soltebex_ItemsLayout_DefaultLight_Date, poContext);
        replaceFieldView(loLayout, R.id.summary, poRecord.getFieldType(RECORDFIELD_SUMMARY), R.style.Soltebex_ItemsLayout_DefaultLight_Summary, poContext);

        return loLayout;
    }

    @Override
    public void bindFields(View poView, RemoteRecords<? extends RemoteRecord> poRecords, RemoteRecord poRecord) {
        ItemViewConfiguration loConfiguration;
        DefaultLightItemViewHolder loHolder;

        /* Si on a une config, on a la classe view holder, et donc on saute une opération récurrente de findViewById. */
        loConfiguration = (ItemViewConfiguration) poView.getTag();

        // Without a configuration tag there is no cached holder, so binding goes through the base
        // class, which works from the field id and resource arrays.
        if (loConfiguration == null) {
            super.bindFields(poView, poRecords, poRecord);
        } else {
            // The cast only holds if the tag's holder came from this class's getViewHolder.
            // DynamicRecordAdapter reuses a view only when isSameLayout matches, which keeps the
            // holder type consistent.
            loHolder = (DefaultLightItemViewHolder) loConfiguration.getViewHolder();

            fillView(loHolder.getTitleView(), poRecord, RECORDFIELD_TITLE);
            fillView(loHolder.getSummaryView(), poRecord, RECORDFIELD_SUMMARY);
            fillView(loHolder.getDateView(), poRecord, RECORDFIELD_DATE);
        }
    }

    @Override
    public IViewHolder getViewHolder(View poView) {
        // DynamicRecordAdapter calls this once per created view and stores the result in the tag,
        // so the three findViewById lookups are not repeated on each bind.
        return new DefaultLightItemViewHolder(poView);
    }

    /**
     * Classe permettant de sauvegarder les différentes vues de l'élément.
     */
    private static class DefaultLightItemViewHolder implements IViewHolder {

        private final TextView coDate;
        private final TextView coTitle;
        private final TextView coSummary;

        /**
         * findViewById returns null for an id missing from the inflated layout, and the matching
         * getter then returns null.
         */
        DefaultLightItemViewHolder(View poView) {
            coDate = (TextView) poView.findViewById(R.id.date);
            coTitle = (TextView) poView.findViewById(R.id.title);
            coSummary = (TextView) poView.findViewById(R.id.summary);
        }

        public TextView getDateView() {
            return coDate;
        }

        public TextView getTitleView() {
            return coTitle;
        }

        public TextView getSummaryView() {
            return coSummary;
        }
    }
}
