/*
 * Reads the library catalog's titles off the main thread, then hands them to the filter adapter
 * once doInBackground returns.
 */
package app.core.common.base.library;

import android.os.AsyncTask;

import com.evsanor.pressreader.android.locator.ServiceLocator;

import java.util.List;

import app.reader.client.base.data.model.NewspaperIssue;

/** Loads the library's titles (each by its newest issue) into a filter adapter. */
public class FilterItemsLoader extends AsyncTask<Void, Void, List<NewspaperIssue>> {
    private final FilterAdapter adapter;

    public FilterItemsLoader(FilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected List<NewspaperIssue> doInBackground(Void... voids) {
        return ServiceLocator.getInstance().myLibraryCatalog.getTitles();
    }

    @Override
    protected void onPostExecute(List<NewspaperIssue> titles) {
        // onPostExecute runs on the main thread, so the adapter's rows and its notify call change
        // only there.
        adapter.setItems(titles);
    }
}
