/*
 * Shows a loaded record as a list page with an optional title. onCreateView inflates the list
 * layout, onRecordLoaded sets or hides the title after the base class has handled the record, and
 * setListAdapter reveals the list and hides the progress view before passing the adapter on.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.DynamicRecordAdapter;

/**
 * Simple Records List Fragment
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListRemoteRecordFragment extends RemoteRecordListFragment
{
    private static final String RECORDFIELD_TITLE = "title";


    public ListRemoteRecordFragment()
    {
        super();
    }


    /**
     * Protected, so only subclasses or this package can supply the adapter, which goes to the base
     * class.
     */
    protected ListRemoteRecordFragment(DynamicRecordAdapter poAdapter)
    {
        super(poAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; container is unused.
        return inflater.inflate(R.layout.page_layout_list, null);
    }


    @Override
    public void onRecordLoaded(RemoteRecord poRemoteRecord)
    {
        super.onRecordLoaded(poRemoteRecord);
        
        View loView = getView();

        // Set layout title.
        String lSTitle = poRemoteRecord.getFieldValue(ListRemoteRecordFragment.RECORDFIELD_TITLE);
        TextView loTitle = (TextView) loView.findViewById(R.id.title);
        if (loTitle != null)
        {
            // A null title hides the view; otherwise it is shown with the text.
            if (lSTitle == null)
            {
                loTitle.setVisibility(View.GONE);
            }
            else
            {
                loTitle.setVisibility(View.VISIBLE);
                loTitle.setText(lSTitle);
            }
        }
    }


    @Override
    public void setListAdapter(ListAdapter poAdapter)
    {
        // Both visibility changes need getView() to be non-null and happen before the adapter
        // reaches the base class.
        getView().findViewById(R.id.listContainer).setVisibility(View.VISIBLE);

        // Hide the ProgressBar now (might or might not be displayed)
        getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
        
        super.setListAdapter(poAdapter);
    }

}
