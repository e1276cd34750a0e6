/*
 * Lists directory records in a ListView with fast scrolling, using an AlphabeticalSectionAdapter
 * supplied to the ListRemoteRecordFragment base and the directory list layout.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.layout.AlphabeticalSectionAdapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class DirectoryListRemoteRecordFragment extends ListRemoteRecordFragment {

	/**
	 * The adapter is created here, so every instance uses alphabetical sections.
	 */
	public DirectoryListRemoteRecordFragment() {
		super(new AlphabeticalSectionAdapter(null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_layout_directorylist, null);
	}

	/**
	 * Fast scrolling is turned on and the plain vertical scrollbar turned off each time an adapter
	 * is set; getListView needs the list view to exist already.
	 */
	@Override
	public void setListAdapter(ListAdapter poAdapter) {
		super.setListAdapter(poAdapter);
		ListView loListView = getListView();
		loListView.setFastScrollEnabled(true);
		loListView.setVerticalScrollBarEnabled(false);
	}
	
	
}
