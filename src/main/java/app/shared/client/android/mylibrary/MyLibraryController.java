package app.shared.client.android.mylibrary;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.catalog.LibraryCatalog;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.util.EventBus;

import java.util.Date;
import java.util.List;

import app.core.base.common.data.issue.IssueItem;
import app.core.common.base.library.LibrarySelectionCallback;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.android.core.BaseActivity;
import app.reader.android.core.newspaper.NewspaperOpener;
import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;
import app.shared.client.android.core.catalog.CatalogUpdater;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * What My Library's pages do: open a title (onItemClick) or an issue, download an issue into the
 * library, and keep the edit mode's action mode (its title counts the issues selected). It hears
 * the catalog's loads: onRefreshing while one runs, onLoaded when it ended.
 */
public abstract class MyLibraryController implements LibrarySelectionCallback {

    public final BaseActivity activity;
    public ActionMode actionMode;
    public Menu actionModeMenu;
    private boolean editMode;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final SelectionListener selectionListener = this::onSelectionChanged;

    public MyLibraryController(BaseActivity activity) {
        this.activity = activity;
        subscriptions.add(EventBus.instance.observe(CatalogUpdater.UpdateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    onRefreshing(event.running);
                    if (!event.running) {
                        onLoaded(false);
                    }
                }));
    }

    /** The library changed: the page shown reads it again. */
    public abstract void onChanged();

    @Override
    public abstract void onItemClick(MyLibraryGroupItem item);

    public void onRefreshing(boolean refreshing) {
    }

    /** A page's list was loaded; moveToRoot: go back to the first page. */
    public void onLoaded(boolean moveToRoot) {
    }

    public void setActionMode(ActionMode actionMode, Menu menu) {
        this.actionMode = actionMode;
        this.actionModeMenu = menu;
        onSelectionChanged(null);
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    /** The action mode's title counts the issues selected; with none, the actions are off. */
    private void onSelectionChanged(List<NewspaperIssue> selected) {
        int count = selected == null ? 0 : selected.size();
        if (actionMode != null) {
            actionMode.setTitle(activity.getString(R.string.my_library_selected, count));
        }
        if (actionModeMenu != null) {
            for (int id : new int[]{IdResources.my_library_edit_toolbar_lock, IdResources.my_library_edit_toolbar_unlock, IdResources.my_library_edit_toolbar_delete}) {
                MenuItem item = actionModeMenu.findItem(id);
                item.setEnabled(count > 0);
            }
        }
    }

    /** A title was picked from the filters: it opens as a tap on its tile does. */
    @Override
    public void onIssueSelected(NewspaperIssue issue) {
        onItemClick(new MyLibraryGroupItem(issue));
    }

    /** An empty page goes back to the first one. */
    @Override
    public void onEmptyStateChanged(boolean empty) {
        onLoaded(empty);
    }

    /** Opens the issue in the reader; it is no longer new. */
    @Override
    public void openIssue(NewspaperIssue issue) {
        ServiceLocator.getInstance().myLibraryCatalog.markRead(issue);
        DeviceUtils.openNewspaper(activity, new NewspaperOpener.Request(NewspaperInfo.fromItem(issue)), null);
    }

    /**
     * Downloads the title's issue of that date (the item's own without one) into the library, from
     * the service of that name (the current one for null). The view it was asked from and the flags
     * are not needed here.
     */
    public void downloadIssue(View view, IssueItem item, Date date, String serviceName, int flags) {
        LibraryCatalog catalog = ServiceLocator.getInstance().myLibraryCatalog;
        subscriptions.add(catalog.download(item, date, App.instance.getServiceManager().getService(serviceName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(issue -> onChanged(),
                        e -> Toast.makeText(activity, R.string.error_problem_internet_connection, Toast.LENGTH_LONG).show()));
    }

    public void destroy() {
        subscriptions.dispose();
    }
}
