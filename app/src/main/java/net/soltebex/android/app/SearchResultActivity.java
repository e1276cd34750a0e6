/*
 * Handles a search intent by loading a remote record list and showing only the items whose chosen
 * field contains the query, ignoring case. onCreate reads the query and hands it to doSearch.
 * doSearch takes the record identifier and field name from the intent's app-data bundle and starts
 * loader 0. When loading finishes, a failure shows a toast; otherwise the matching items are
 * copied into a new list, which becomes the list adapter.
 */
package net.soltebex.android.app;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.Toast;

import net.soltebex.android.action.BaseSearchAction;
import net.soltebex.android.app.tasks.RemoteRecordLoader;
import net.soltebex.android.app.tasks.RemoteRecordStatus;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.Log;

public class SearchResultActivity extends ListActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);

        Intent loIntent = getIntent();
        // Only ACTION_SEARCH intents start a search; any other launch just shows the layout.
        if (Intent.ACTION_SEARCH.equals(loIntent.getAction())) {
            // The query is null when the intent has no SearchManager.QUERY extra.
            String lSQuery = loIntent.getStringExtra(SearchManager.QUERY);
            doSearch(lSQuery);
        }
    }

    /**
     * Lists the items of the record the search started from (app data) whose filtered field holds
     * the query.
     */
    private void doSearch(final String pSQuery) {
        Log.d("DiaAppLib", "SEARCH LAUNCHED §", pSQuery);
        // doSearch expects the search to have been launched with an app-data bundle that holds
        // both the record identifier and the filter field name.
        final Bundle loAppData = getIntent().getBundleExtra(SearchManager.APP_DATA);
        final IIdentifier loId = loAppData.getParcelable(IRemoteRecordActivity.EXTRA_REMOTE_RECORD_ID);
        final String lSFilter = loAppData.getString(BaseSearchAction.EXTRA_FILTER);
        // With id 0, initLoader reuses an existing loader, so onCreateLoader runs only when none
        // exists yet; no args are passed because loId is captured directly.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<RemoteRecordStatus>() {

            @Override
            public Loader<RemoteRecordStatus> onCreateLoader(final int piId, final Bundle poArgs) {
                return new RemoteRecordLoader(SearchResultActivity.this, loId);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onLoadFinished(final Loader<RemoteRecordStatus> poLoader, final RemoteRecordStatus poStatus) {
                if (poStatus.isFailed()) {
                    Log.d("DiaAppLib", "SEARCH LOAD FAILED §", pSQuery);
                    Toast.makeText(SearchResultActivity.this, poStatus.getStatusMessageResource(), Toast.LENGTH_LONG).show();
                    return;
                }
                final RemoteRecords<RemoteRecord> loRecords = (RemoteRecords<RemoteRecord>) poStatus.getRecord();
                // The result list copies the source's id and item layout so that matches render
                // the same way as in the full list.
                final RemoteRecords<RemoteRecord> loFound = new RemoteRecords<RemoteRecord>(loRecords.getId());
                loFound.setItemsLayoutId(loRecords.getItemsLayoutId());
                for (int i = 0; i < loRecords.size(); i++) {
                    final String lSValue = loRecords.getRecord(i).getFieldValue(lSFilter);
                    // For example, query "ab" matches the value "CAB" once both are lowercased;
                    // items with no value for the field are skipped.
                    if (lSValue != null && lSValue.toLowerCase().contains(pSQuery.toLowerCase())) {
                        loFound.addRecord(loRecords.getRecord(i));
                    }
                }
                // The adapter is set even when nothing matches, which shows an empty list.
                setListAdapter(loFound.toAdapter(SearchResultActivity.this));
            }

            @Override
            public void onLoaderReset(final Loader<RemoteRecordStatus> poLoader) {
            }

        });
    }
}
