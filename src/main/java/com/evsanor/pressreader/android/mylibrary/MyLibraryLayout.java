/*
 * Shows a list of newspaper issues with a filter panel, a toolbar of page titles, a tooltip and a
 * view menu, on top of LocalStoreDetailedListBase. The constructor sets up the shared
 * LibraryFilter, the tooltip and the panel's visibility, then attaches a list change listener that
 * calls refreshFilters. setRefreshing restarts the filter-panel load and creates or refreshes the
 * list adapter. refreshFilters creates the FilterAdapter lazily, and its creation callback
 * rebuilds the toolbar from the pages of the ViewFlipper. Issue selections from either adapter
 * reach the one callback object passed to the constructor.
 */
package com.evsanor.pressreader.android.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.localstore.FilterPanelController;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedListBase;
import com.evsanor.pressreader.android.localstore.LocalStoreToolBar;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;
import com.evsanor.pressreader.android.viewcontroller.MyLibraryViewController;

import java.util.List;

import app.core.common.base.AppStyleResources;
import com.evsanor.pressreader.android.app.App;
import app.core.common.base.library.CleanupCancelClickListener;
import app.core.common.base.library.CleanupOptionClickListener;
import app.core.common.base.library.FilterAdapter;
import app.core.common.base.library.FilterItemsLoader;
import app.core.common.base.library.LibraryAdapter;
import app.core.common.base.library.LibraryCallback;
import app.core.common.base.library.LibraryFilter;
import app.reader.client.base.data.model.NewspaperIssue;
import app.core.common.base.library.LibraryListAdapter;
import app.core.common.base.library.LibrarySelectionCallback;
import app.core.common.base.library.LibraryTooltip;
import app.core.shared.common.widget.MenuBuilder;
import app.core.shared.common.widget.menu.MenuItem2;
import app.core.common.base.prefs.PreferenceDialogs;
import app.core.common.base.res.AttrResources;
import app.core.common.base.res.ColorResources;
import app.base.shared.core.res.DimenResources;
import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.LayoutResources;
import app.core.shared.common.res.StringResources;
import app.core.common.base.res.StyleResources;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.common.base.store.ToolbarUpdateRunnable;
import app.core.shared.common.store.ViewMode;
import app.core.common.base.tooltip.Tooltip;
import app.core.common.base.util.AppState;
import app.core.shared.common.util.device.DeviceUtils;

public class MyLibraryLayout extends LocalStoreDetailedListBase {
    /**
     * Set from the same constructor argument as callback, so both fields refer to one object; this
     * field is handed to LibraryListAdapter and asked for the selection listener.
     */
    public final LibrarySelectionCallback selectionCallback;
    public final LibraryCallback callback;
    /**
     * One instance, created in the constructor with OrderDate sorting, is passed to both the
     * filter-panel FilterAdapter and the LibraryListAdapter, so both read the same filter
     * settings.
     */
    public LibraryFilter filter;
    public MyLibraryViewController libraryViewController;
    public SearchView searchView;
    public String title;
    public Tooltip tooltip;
    /**
     * Supplied by the caller and returned by getActivityViewFlipper; its child count decides the
     * toolbar state, the title layout and whether a tag selection goes back.
     */
    public ViewFlipper viewFlipper;

    /**
     * listOf and listViewOf return the same list field; filterPanelOf and filterPanelControllerOf
     * below both return filterPanel.
     */
    public static ListLayoutRecyclerView listOf(MyLibraryLayout myLibraryLayout) {
        return myLibraryLayout.list;
    }

    public static FilterPanelController filterPanelOf(MyLibraryLayout myLibraryLayout) {
        return myLibraryLayout.filterPanel;
    }

    public static FilterPanelController filterPanelControllerOf(MyLibraryLayout myLibraryLayout) {
        return myLibraryLayout.filterPanel;
    }

    public static LocalStoreConfig toolbarHolderOf(MyLibraryLayout myLibraryLayout) {
        return myLibraryLayout.toolbarHolder;
    }

    public static ListLayoutRecyclerView listViewOf(MyLibraryLayout myLibraryLayout) {
        return myLibraryLayout.list;
    }

    // Lets the user choose how many back issues are kept
    public static void showCleanupDialog(MyLibraryLayout myLibraryLayout) {
        // A null layout or a null app state reaches throw null, which raises a
        // NullPointerException instead of showing the dialog.
        if (myLibraryLayout != null) {
            AppState appState = App.instance.getAppState();
            Context context = myLibraryLayout.getContext();
            if (appState != null) {
                // CleanupChoices supplies the option labels and, through indexOf, the preselected
                // index for the stored keep-back count; the click listener receives the same
                // helper together with the layout.
                PreferenceDialogs.CleanupChoices cleanupSpinnerHelper = new PreferenceDialogs.CleanupChoices();
                // Wrapping the context in the app theme gives the dialog that theme whatever theme
                // the layout's own context carries.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, AppStyleResources.Theme_Pressreader));
                builder.setTitle(StringResources.pref_cleanup);
                builder.setSingleChoiceItems(cleanupSpinnerHelper.labels, cleanupSpinnerHelper.indexOf(App.instance.getSettings().getKeepBackIssues()), new CleanupOptionClickListener(myLibraryLayout, cleanupSpinnerHelper));
                builder.setNegativeButton(StringResources.btn_cancel, new CleanupCancelClickListener(myLibraryLayout));
                builder.show();
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * The single callback argument fills both callback and selectionCallback. filter is created
     * before resetFilters runs and before any adapter reads it, and the list listener is attached
     * last.
     */
    public MyLibraryLayout(Context context, AttributeSet attrs, final LibrarySelectionCallback callback, LocalStoreConfig controller, String title, String sortProperty, SearchView searchView, ViewFlipper viewFlipper, MyLibraryViewController libraryViewController) {
        super(context, attrs);
        this.searchView = searchView;
        this.viewFlipper = viewFlipper;
        this.libraryViewController = libraryViewController;
        this.title = title;
        this.callback = callback;
        this.selectionCallback = callback;
        this.toolbarHolder = controller;
        this.list.setEmptyHint(getContext().getString(StringResources.my_library_noitems));
        this.filter = new LibraryFilter(LibraryFilter.SortBy.OrderDate);
        LibraryFilter libraryFilter = this.filter;
        // The sortProperty argument is stored in the filter's cid field; the sort order stays
        // OrderDate.
        libraryFilter.cid = sortProperty;
        this.tooltip = new LibraryTooltip(this, ContextUtils.getActivity(getContext()), LayoutInflater.from(getContext()).inflate(LayoutResources.tooltip_mylibrary, null));
        // Shown here with 0, while refreshAdapter passes 7000; onDetachedFromWindow hides it
        // again.
        this.tooltip.show(0);
        resetFilters();
        if (DeviceUtils.isTablet()) {
            FilterPanelController controller2 = this.filterPanel;
            // On tablets the filter panel is active with its header shown.
            controller2.filterActive = true;
            controller2.panelView.setHeaderVisibility(View.VISIBLE);
        } else if (findViewById(IdResources.filterPanelParent) != null) {
            // On phones the filter panel's parent takes no space.
            findViewById(IdResources.filterPanelParent).setVisibility(View.GONE);
        }
        // Every list change rebuilds or refreshes the filter panel through refreshFilters.
        this.list.setListener(new ListLayoutRecyclerView.ChangeListener() {
            @Override
            public void onChanged() {
                MyLibraryLayout.this.refreshFilters();
            }
        });
    }

    @Override
    public void refreshFilters() {
        // The filter adapter is created on the first call only; later calls just notify it so it
        // rebinds its current items.
        FilterAdapter adapter = (FilterAdapter) this.filterPanel.getListLayout().getAdapter();
        if (adapter == null) {
            this.filterPanel.getListLayout().initAdapter(new ListLayoutRecyclerView.AdapterFactory() {
                @Override
                public RecyclerView.Adapter create() {
                    // Reads the shared filter; when its items change it redraws and refreshes the
                    // panel, which setRefreshing triggers before starting a new load.
                    FilterAdapter adapter = new FilterAdapter(MyLibraryLayout.this.getContext(), MyLibraryLayout.this.filter) {
                        @Override
                        public void onItemsChanged() {
                            notifyDataSetChanged();
                            MyLibraryLayout.filterPanelControllerOf(MyLibraryLayout.this).refresh();
                        }
                    };
                    // Taps on a filter-panel issue go straight to callback, without closing the
                    // filter popup as onItemSelected does.
                    adapter.listener = new FilterAdapter.Listener() {
                        @Override
                        public void onItemSelected(NewspaperIssue issue) {
                            MyLibraryLayout.this.callback.onIssueSelected(issue);
                        }
                    };
                    return adapter;
                }

                @Override
                public void onCreated(RecyclerView.Adapter newAdapter) {
                    // Runs once the new adapter is attached: the panel is refreshed first, then
                    // the toolbar is rebuilt.
                    MyLibraryLayout.filterPanelOf(MyLibraryLayout.this).refresh();
                    MyLibraryLayout.this.updateToolbar();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ViewFlipper getActivityViewFlipper() {
        return this.viewFlipper;
    }

    public LibraryAdapter getAdapter() {
        return (LibraryAdapter) this.list.getAdapter();
    }

    public LibraryFilter getFilter() {
        return this.filter;
    }

    @Override
    public int getPhoneTopMargin() {
        // The phone top margin equals the default material action bar height, read as a pixel
        // offset from the app context's resources.
        return App.instance.context.getResources().getDimensionPixelOffset(DimenResources.abc_action_bar_default_height_material);
    }

    @Override
    public SearchView getSearchView() {
        return this.searchView;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public LocalStoreDetailedListBase.ViewType getViewType() {
        return LocalStoreDetailedListBase.ViewType.MyLibrary;
    }

    @Override
    public void initLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutResources.local_store_detailed, this);
    }

    public void refreshAdapter() {
        // With no list adapter yet nothing is reloaded, but the tooltip is still shown with 7000.
        LibraryAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.reload();
        }
        this.tooltip.show(7000);
    }

    public boolean hasItems() {
        // True only when the list adapter and the filter-panel adapter both exist and each has at
        // least one item; for example 3 list items and 0 filter items give false.
        boolean hasItems = true;
        RecyclerView.Adapter adapter = this.list.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        FilterAdapter filterAdapter = (FilterAdapter) this.filterPanel.getListLayout().getAdapter();
        if (filterAdapter == null || filterAdapter.getItemCount() == 0) {
            hasItems = false;
        }
        return hasItems;
    }

    public void updateToolbar() {
        ViewFlipper activityViewFlipper = getActivityViewFlipper();
        // The holder's toolbar is cleared and given a state on every call, on phone and tablet
        // alike; the second argument is true only when the flipper has more than one page.
        this.toolbarHolder.toolbar.clear();
        this.toolbarHolder.toolbar.setState(false, activityViewFlipper.getChildCount() > 1);
        if (DeviceUtils.isTablet()) {
            ViewFlipper activityViewFlipper2 = getActivityViewFlipper();
            getLocalStoreToolbar().setState(false, activityViewFlipper2.getChildCount() > 1);
            if (DeviceUtils.isTablet()) {
                getLocalStoreToolbar().clear();
                TypedValue outValue = new TypedValue();
                // Resolves the borderless selectable background from the theme; if the attribute
                // does not resolve, 0 is used, and setBackgroundResource(0) sets no background.
                int selectableItemBackgroundBorderless = getContext().getTheme().resolveAttribute(AttrResources.selectableItemBackgroundBorderless, outValue, true) ? outValue.resourceId : 0;
                // One clickable title per flipper page, separated by " / "
                int count = 0;
                int i = 0;
                while (i < activityViewFlipper2.getChildCount()) {
                    String title2 = titleOf(activityViewFlipper2.getChildAt(i));
                    // Pages with an empty title are skipped but still advance i, so each tag holds
                    // the real flipper index. Example: titles "News", "", "Sports" give NEWS /
                    // SPORTS with tags 0 and 2, and count ends at 2.
                    if (!TextUtils.isEmpty(title2)) {
                        // count holds the number of titles already added, so a divider goes before
                        // every title except the first.
                        if (count > 0) {
                            TextView divider = new TextView(getContext());
                            divider.setText(" / ");
                            divider.setTextColor(getResources().getColor(ColorResources.grey_dark));
                            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the width follows the
                            // text and the height fills the title container.
                            divider.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                            divider.setGravity(Gravity.CENTER);
                            LocalStoreToolBar localStoreToolbar = getLocalStoreToolbar();
                            localStoreToolbar.titleContainer.addView(divider);
                            // Every added view posts its own ToolbarUpdateRunnable 100 ms later,
                            // so one update is queued per divider and per title.
                            localStoreToolbar.postDelayed(new ToolbarUpdateRunnable(localStoreToolbar), 100);
                        }
                        count++;
                        TextView textView = new TextView(getContext());
                        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                        textView.setBackgroundResource(selectableItemBackgroundBorderless);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextAppearance(getContext(), StyleResources.TextAppearance_AppCompat_Widget_ActionBar_Title);
                        textView.setTextColor(-5723992);
                        textView.setPadding(getResources().getDimensionPixelOffset(DimenResources.default_padding), 0, getResources().getDimensionPixelOffset(DimenResources.default_padding), 0);
                        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                        textView.setTextSize(12.0f);
                        textView.setText(title2.toUpperCase());
                        // The click handler receives the tapped view and can read the page index
                        // from this tag.
                        textView.setTag(Integer.valueOf(i));
                        textView.setOnClickListener(this::onViewTagClicked);
                        LocalStoreToolBar localStoreToolbar2 = getLocalStoreToolbar();
                        localStoreToolbar2.titleContainer.addView(textView);
                        localStoreToolbar2.postDelayed(new ToolbarUpdateRunnable(localStoreToolbar2), 100);
                    }
                    i++;
                }
                return;
            }
            getLocalStoreToolbar().clear();
            getLocalStoreToolbar().setCenterTitle(titleOf(getActivityViewFlipper().getCurrentView()));
            return;
        }
        // On phones the current flipper page is cast to MyLibraryLayout to read its title, so that
        // page must be a MyLibraryLayout.
        this.toolbarHolder.toolbar.setCenterTitle(((MyLibraryLayout) activityViewFlipper.getCurrentView()).getTitle());
        // The more icon is visible only with exactly one page; with any other count it is
        // INVISIBLE and keeps its space.
        this.toolbarHolder.toolbar.setCenterTitleMoreIconVisibility(activityViewFlipper.getChildCount() != 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        // The tooltip is hidden before the superclass handles the detach.
        this.tooltip.hide();
        super.onDetachedFromWindow();
    }

    @Override
    public void setRefreshing(final boolean pull) {
        Activity activity = ContextUtils.getActivity(getContext());
        // Refresh is skipped while scrolling is locked, when the list is absent, or when there is
        // no activity or it is finishing.
        if (!this.scrollLocked && this.list != null && activity != null && !activity.isFinishing()) {
            try {
                // Any exception in this block, such as a missing filter adapter, is caught and
                // ignored, and the list adapter part below still runs.
                FilterAdapter adapter = (FilterAdapter) this.filterPanel.getListLayout().getAdapter();
                AsyncTask<Void, Void, List<NewspaperIssue>> asyncTask = adapter.loadTask;
                if (asyncTask != null) {
                    // cancel(false) does not interrupt a running load; AsyncTask then calls
                    // onCancelled instead of onPostExecute for that task.
                    asyncTask.cancel(false);
                }
                adapter.onItemsChanged();
                // The new loader runs on the shared thread pool and is stored in loadTask so the
                // next refresh can cancel it.
                adapter.loadTask = new FilterItemsLoader(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
            }
            LibraryAdapter adapter2 = getAdapter();
            // An existing list adapter is not rebuilt: it only takes the current view mode,
            // applies it and redraws.
            if (adapter2 != null) {
                adapter2.viewMode = this.viewMode;
                adapter2.applyViewMode();
                adapter2.notifyDataSetChanged();
                return;
            }
            // Before a new list adapter is built, the selection listener's items are cleared with
            // null.
            if (this.selectionCallback.getSelectionListener() != null) {
                this.selectionCallback.getSelectionListener().setItems((List<NewspaperIssue>) null);
            }
            this.list.initAdapter(new ListLayoutRecyclerView.AdapterFactory() {
                @Override
                public RecyclerView.Adapter create() {
                    // The new adapter gets the current list, the layout calculator, the shared
                    // filter, the selection callback and the current view mode.
                    return new LibraryListAdapter(MyLibraryLayout.this, MyLibraryLayout.this.getContext(), MyLibraryLayout.this.list.getCurrentList(), MyLibraryLayout.this.layoutCalculator, MyLibraryLayout.this.filter, MyLibraryLayout.this.selectionCallback, MyLibraryLayout.this.viewMode);
                }

                @Override
                public void onCreated(RecyclerView.Adapter adapter) {
                    // Reports whether the new adapter starts empty, then refreshes the filter
                    // panel.
                    if (MyLibraryLayout.this.callback != null) {
                        MyLibraryLayout.this.callback.onEmptyStateChanged(adapter.getItemCount() == 0);
                    }
                    MyLibraryLayout.this.filterPanel.refresh();
                }
            });
        }
    }

    @Override
    public ViewMode getDefaultViewMode() {
        // This method and setViewMode use the same key, mylibrary_view_mode, so a mode saved there
        // is what is read here; Grid is passed as the default.
        return DeviceUtils.getViewMode("mylibrary_view_mode", ViewMode.Grid);
    }

    @Override
    public void setViewMode(ViewMode viewModel) {
        DeviceUtils.saveViewMode(viewModel, "mylibrary_view_mode");
    }

    @Override
    public void onViewTagSelected(int index) {
        // With more than one flipper page, any tag selection triggers the activity's back press
        // whatever the index; with one page nothing happens.
        if (getActivityViewFlipper().getChildCount() > 1) {
            ContextUtils.getActivity(getContext()).onBackPressed();
        }
    }

    @Override
    public void populateViewMenu(List<MenuItem2> items, final MenuBuilder menu) {
        // The edit entry is added only on phones and is disabled when the list adapter is missing
        // or has no items; tapping it dismisses the menu before switching to edit mode.
        if (!DeviceUtils.isTablet()) {
            MenuItem2 editItem = new MenuItem2(0, DrawableResources.i_edit_dark, getContext().getString(StringResources.edit), (String) null, new MenuItem2.ClickListener() {
                @Override
                public void onClick(View itemView, MenuItem2 item, int position) {
                    menu.dismiss();
                    MyLibraryLayout.this.libraryViewController.switchEditMode(true);
                }
            });
            boolean hasItems = true;
            LibraryAdapter adapter = getAdapter();
            if (adapter == null || adapter.getItemCount() <= 0) {
                hasItems = false;
            }
            editItem.disabled = !hasItems;
            editItem.layoutRes = LayoutResources.menu_list_item_light;
            items.add(editItem);
        }
        addViewMenuItems(items, menu);
        // This settings item has id 1, no icon and no click listener.
        items.add(new MenuItem2(1, 0, getContext().getString(StringResources.main_settings), (String) null, (MenuItem2.ClickListener) null));
        MenuItem2 cleanupItem = new MenuItem2(0, DrawableResources.am_removeissues, getContext().getString(StringResources.pref_cleanup), (String) null, false, new MenuItem2.ClickListener() {
            @Override
            public void onClick(View itemView, MenuItem2 item, int position) {
                menu.dismiss();
                MyLibraryLayout.showCleanupDialog(MyLibraryLayout.this);
            }
        });
        // A stored value of -1 shows the never label; any other value fills keep_back_issues, so 5
        // gives that string formatted with 5.
        int keepBackCount = App.instance.getSettings().getKeepBackIssues();
        cleanupItem.subtitle = keepBackCount == -1 ? getContext().getString(StringResources.cleanup_never) : getContext().getString(StringResources.keep_back_issues, new Object[]{Integer.valueOf(keepBackCount)});
        cleanupItem.layoutRes = LayoutResources.menu_list_item_light;
        items.add(cleanupItem);
    }

    public void onItemSelected(NewspaperIssue item) {
        // The filter popup is closed before the selection is forwarded to callback.
        this.toolbarHolder.filterPopup.setShowPopup(false);
        this.callback.onIssueSelected(item);
    }
}
