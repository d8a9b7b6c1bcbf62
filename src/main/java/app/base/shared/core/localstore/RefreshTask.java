package app.base.shared.core.localstore;

import android.os.AsyncTask;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.client.android.shared.core.logging.Logger;

/**
 * Loads a filter panel's sections for its filter (as it is when the task is made) from the issue
 * store, and hands them to the panel; a failed load leaves the panel as it was.
 */
public class RefreshTask extends AsyncTask<Void, Void, List<FilterListAdapter.Section>> {
    private final FilterListAdapter adapter;
    private final NewspaperFilter filter;

    public RefreshTask(FilterListAdapter adapter) {
        this.adapter = adapter;
        this.filter = adapter.filter.clone();
    }

    @Override
    protected List<FilterListAdapter.Section> doInBackground(Void... voids) {
        try {
            JSONArray answer = App.instance.getIssueStore().loadSections(filter);
            List<FilterListAdapter.Section> sections = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject section = answer.getJSONObject(i);
                // A section's list shows the section's category of the filter's titles.
                NewspaperFilter sectionFilter = filter.clone();
                sectionFilter.category = section.getString("key");
                sectionFilter.title = section.getString("title");
                sections.add(new FilterListAdapter.Section(section.getString("key"), section.getString("title"), section.getInt("count"), sectionFilter));
            }
            return sections;
        } catch (Exception e) {
            Logger.instance.debug("RefreshTask", "sections failed: %s", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<FilterListAdapter.Section> sections) {
        if (sections != null) {
            adapter.setItems(sections);
        }
    }
}
