package net.soltebex.android.app;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import net.soltebex.android.diaapplayouts.R;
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

    private void doSearch(final String pSQuery) {
        Log.d("DiaAppLib", "SEARCH LAUNCHED §", pSQuery);
    }
}
