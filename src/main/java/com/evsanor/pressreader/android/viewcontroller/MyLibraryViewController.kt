/*
 * Runs the library screen of downloaded issues. It stacks MyLibraryLayout pages in a ViewFlipper,
 * with a root page plus drilled-down pages filtered by newspaper cid, and pairs them with a shared
 * toolbar, an optional tablet search bar with an article view for results, and a phone filter
 * popup. MyLibraryController callbacks push and pop pages and refresh their adapters, while
 * handleBack unwinds the popup, then the search results, then a pushed page. onAttach acts on
 * launch intent extras and subscribes to reload events, and onDetach and onDestroyView undo those
 * steps in reverse. External-storage changes pass through an AtomicBoolean guard so only one
 * transfer prompt runs at a time.
 */
package com.evsanor.pressreader.android.viewcontroller

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode

import com.evsanor.pressreader.android.autodelivery.SyncManager
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedListBase
import com.evsanor.pressreader.android.localstore.LocalStoreToolBar
import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo
import com.evsanor.pressreader.android.search.SearchView
import com.evsanor.pressreader.android.locator.ServiceLocator
import com.evsanor.pressreader.android.util.EventBus
import com.evsanor.pressreader.android.view.FilterPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import app.base.shared.core.data.events.ReloadEvent
import app.core.common.base.library.FilterAdapter
import app.core.common.base.res.StyleResources
import app.core.shared.common.res.IdResources
import app.core.shared.common.res.LayoutResources
import app.core.shared.common.res.StringResources
import app.core.shared.common.store.LocalStoreAdapter
import app.core.shared.common.store.LocalStoreConfig
import app.core.shared.common.util.device.DeviceUtils
import app.platform.network.connectivity.rx.ConnectivityObserver
import app.reader.android.core.newspaper.NewspaperOpener
import app.reader.client.core.articles.ArticleSource
import app.reader.client.core.articles.ArticleView
import app.reader.android.core.smartflow.model.Flow
import app.reader.client.base.library.MyLibraryGroupItem
import app.shared.client.android.Navigation
import app.shared.client.android.core.DataStorageHelper
import app.shared.client.android.core.ValueHolder
import app.shared.client.android.core.catalog.CatalogUpdater
import app.shared.client.android.localstore.PanelSizes
import app.shared.client.android.mylibrary.DeleteCancelListener
import app.shared.client.android.mylibrary.DeleteConfirmListener
import app.shared.client.android.mylibrary.MyLibraryController
import app.shared.client.android.resources.MenuResources
import app.shared.client.android.view.WebViewDialogController
import app.shared.client.android.viewcontroller.BaseMyLibraryViewController
import app.shared.client.android.viewcontroller.FilterPanelScrollListener
import app.shared.client.android.viewcontroller.SearchResultListener
import app.shared.client.android.viewcontroller.SearchSmartFlowListener
import app.shared.client.android.viewcontroller.ToolbarCoordinator

/**
 * Screen controller that also listens for external storage changes, registering in onAttach and
 * unregistering in onDetach.
 */
class MyLibraryViewController(arguments: Bundle?) : BaseMyLibraryViewController(arguments),
        DataStorageHelper.OnExternalStorageStateChangedListener {

    /**
     * Article view used for search results. It is inflated from a ViewStub only when the search
     * bar is visible, then released and nulled in onDestroyView.
     */
    private var smartFlowView: ArticleView? = null
    private var webViewDialogController: WebViewDialogController? = null
    private var searchView: SearchView? = null
    private var viewFlipper: ViewFlipper? = null
    /**
     * Connectivity subscription created in onCreateView and disposed only in onDestroyView, so it
     * outlives detach/attach cycles of the same view.
     */
    private var networkConnectionListener: Disposable? = null
    /**
     * Assigned at the start of onCreateView, before any page is built. onAttach, switchEditMode
     * and onDestroyView all assume it is set.
     */
    private lateinit var myLibraryController: MyLibraryController
    /**
     * Launch intent. Each extra onAttach handles is removed afterwards, so a later reattach does
     * not repeat the action.
     */
    private var intent: Intent? = null
    /**
     * True while a storage-change check or transfer prompt is in progress. Every exit path of
     * onExternalStorageStateChanged, each dialog answer, and every onAttach reset it to false.
     */
    private var processingStorageChange = AtomicBoolean(false)
    /**
     * Shared config handed to every page: toolbar, filter popup, scroll handler and the
     * search-enabled flag.
     */
    private val controller = LocalStoreConfig()
    /**
     * Holds the ReloadEvent subscription added on each attach. It is cleared in onDetach so
     * repeated attaches do not stack subscriptions.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Moves the toolbar, search view and filter panel with list scrolling on phones, and resets
     * them after deletions.
     */
    private val toolbarCoordinator = ToolbarCoordinator()

    constructor() : this(null as Bundle?)
    /**
     * Keeps the intent so onAttach can act on its extras and getInitialArg can return it.
     */
    constructor(intent: Intent) : this(null as Bundle?) {
        this.intent = intent
    }

    override fun getInitialArg(): Any? {
        return intent
    }

    /**
     * Clears the selection in every page's adapter, not only the visible one. Pages without an
     * adapter are skipped, and nothing happens before the flipper exists.
     */
    private fun resetSelection() {
        val flipper = viewFlipper ?: return

        for (i in 0 until flipper.childCount) {
            val view = flipper.getChildAt(i)
            if (view is MyLibraryLayout) {
                view.adapter?.setAllSelected(false)
            }
        }
    }

    /**
     * Edit is enabled only while the catalog has items. The title arrow shows only on phones, at
     * the root page, when that page has items: with two pages on a phone it is hidden. The casts
     * assume the current child is a MyLibraryLayout, so this must run after the root page has been
     * added.
     */
    private fun updateTitle() {
        controller.toolbar.setEditEnabled(!ServiceLocator.getInstance().myLibraryCatalog.items.isEmpty())
        (viewFlipper?.currentView as MyLibraryLayout).updateToolbar()

        // While search results are showing, the action bar switches from the custom title to a
        // plain search results title.
        if (smartFlowView != null && smartFlowView!!.visibility == View.VISIBLE && Flow.Mode.Search == smartFlowView?.mode) {
            val actionBar = baseActivity?.supportActionBar
            actionBar?.apply {
                setDisplayShowTitleEnabled(true)
                setDisplayShowCustomEnabled(false)
                setTitle(StringResources.search_results)
            }
        }
        val myLibraryLayout = viewFlipper?.currentView as MyLibraryLayout
        val hasItems = myLibraryLayout.hasItems()
        val show = !DeviceUtils.isTablet()
                && (viewFlipper?.childCount ?: 0) <= 1 && hasItems
        controller.toolbar.titleArrow.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Order matters here. The storage listener is registered and the guard cleared before the
     * storage check runs, so a flag left set by an earlier attach cannot suppress it.
     */
    override fun onAttach(view: View) {
        ServiceLocator.getInstance().navigation.setCurrentScreen(this, Navigation.Screen.MY_LIBRARY)

        val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(SyncManager.NOTIFICATION_ID)
        smartFlowView?.resumeTimers()

        DataStorageHelper.listeners.add(this)
        processingStorageChange.set(false)

        onExternalStorageStateChanged(DataStorageHelper.externalAvailable, DataStorageHelper.externalWriteable)

        // Marks the library catalog as not updated each time the screen is shown.
        ServiceLocator.getInstance().myLibraryCatalog.setUpdated(false)

        intent?.let {
            // Reloads the catalog for every reachable service, passing true, then drops the extra
            // so the reload runs once.
            if (it.hasExtra("reloadCatalog")) {
                val reachability = ServiceLocator.getInstance().serviceReachability
                val services = reachability.services
                for (s in services) {
                    CatalogUpdater.reload(s, true)
                }
                it.removeExtra("reloadCatalog")
            }

            // issue_id takes precedence: when both it and new_order_cid are present, only the
            // issue is handled now, and the order extras stay for a later attach.
            if (it.hasExtra("issue_id")) {
                val issueId = it.getLongExtra("issue_id", 0)
                // Only positive ids are opened, and an id not found in the library catalog is
                // ignored. Either way the extra is removed below.
                if (issueId > 0) {
                    val issue = ServiceLocator.getInstance().myLibraryCatalog.getItem(issueId)
                    if (issue != null) {
                        val params = NewspaperOpener.Request(NewspaperInfo.fromItem(issue))
                        params.autoOpen = true
                        params.forceOpen = true
                        DeviceUtils.openNewspaper(baseActivity, params, null)
                    }
                }
                it.removeExtra("issue_id")
            } else if (it.hasExtra("new_order_cid")) {
                try {
                    val orderCid = it.getStringExtra("new_order_cid")
                    var dateTime: Date? = null
                    if (it.hasExtra("new_order_date")) {
                        try {
                            // A date in yyyy-MM-dd form loses its dashes and parses as yyyyMMdd
                            // under Locale.US. Any parse failure is printed and leaves dateTime
                            // null, so the newspaper's own date is used.
                            val date = it.getStringExtra("new_order_date").replace("-", "")
                            dateTime = SimpleDateFormat("yyyyMMdd", Locale.US).parse(date)
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                        }

                    }
                    val newspaper = ServiceLocator.getInstance().newspaperCatalog.findByCid(orderCid)

                    if (newspaper != null) {
                        dateTime?.let {
                            // Overwrites the date on the catalog newspaper object before the
                            // download is requested for it.
                            newspaper.date = it
                        }

                        myLibraryController.downloadIssue(null, newspaper, newspaper.date, null, 0)
                    }
                } finally {
                    it.removeExtra("new_order_cid")
                    it.removeExtra("new_order_date")
                }
            } else if (smartFlowView?.visibility == View.VISIBLE) {
            }
        }

        // Refreshes every page in the stack, not only the visible one.
        viewFlipper?.let {
            for (i in 0 until it.childCount) {
                (it.getChildAt(i) as MyLibraryLayout).refreshAdapter()
            }
        }

        // Delivered on the main thread because the handler touches views. On each ReloadEvent,
        // every page refreshes.
        compositeDisposable.add(EventBus.instance.observe(ReloadEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    viewFlipper?.let {
                        for (i in 0 until it.childCount) {
                            (it.getChildAt(i) as MyLibraryLayout).refreshAdapter()
                        }
                    }
                }))

        searchView?.refresh()

        // Reports the screen as shown to analytics on every attach.
        ServiceLocator.getInstance().analytics.onMyLibraryShown(activity!!)
    }

    /**
     * Tears each page down in order: stop its subscriptions, detach the adapter from the list
     * before destroying it, mark the page destroyed, then clear and release it. The
     * controller-level subscriptions and MyLibraryController follow, and super runs last.
     */
    override fun onDestroyView(view: View) {
        smartFlowView?.release()
        smartFlowView = null

        viewFlipper?.let {
            for (i in 0 until it.childCount) {
                val listLayout: LocalStoreDetailedListBase = it.getChildAt(i) as MyLibraryLayout
                listLayout.disposables.clear()
                val adapter = listLayout.list.adapter as LocalStoreAdapter?
                if (adapter != null) {
                    listLayout.list.adapter = null
                    adapter.destroy()
                }
                listLayout.isDestroyed = true
                listLayout.list.clear()
                listLayout.release()
            }
        }
        networkConnectionListener?.dispose()
        compositeDisposable.clear()
        myLibraryController.destroy()
        webViewDialogController = null
        super.onDestroyView(view)
    }

    /**
     * Ending edit mode first finishes any action mode. Per-page view menus are dismissed and
     * nulled, search is closed, and the storage listener added in onAttach is removed.
     */
    override fun onDetach(view: View) {
        switchEditMode(false)
        compositeDisposable.clear()

        viewFlipper?.let {
            for (i in 0 until it.childCount) {
                val view: LocalStoreDetailedListBase = it.getChildAt(i) as MyLibraryLayout
                view.viewMenu?.let {
                    it.dismiss()
                    view.viewMenu = null
                }
            }
        }
        searchView?.close(false, false)

        DataStorageHelper.listeners.remove(this)
    }

    /**
     * After flipping, the new page's scroll listener is reset so scroll state from the previous
     * page does not carry over. The title is then recomputed for the new stack position.
     */
    private fun moveNext(next: Boolean) {
        if (next) {
            viewFlipper?.showNext()
        } else {
            viewFlipper?.showPrevious()
        }
        val layout = viewFlipper?.currentView
        if (layout is LocalStoreDetailedListBase) {
            layout.scrollListener.reset()
        }
        updateTitle()
    }

    /**
     * With false, finishes the action mode, which reaches onDestroyActionMode, and clears
     * selection and title state. With true, starts an action mode only when the current page has
     * an adapter with at least one item; otherwise it does nothing.
     */
    fun switchEditMode(value: Boolean) {
        if (!value) {
            myLibraryController.actionMode?.finish()
            myLibraryController.actionModeMenu = null
            resetSelection()
            updateTitle()
            return
        }

        val layout = viewFlipper?.currentView ?: return
        val adapter = (layout as MyLibraryLayout).adapter
        if (adapter == null || adapter.itemCount == 0) {
            return
        }
        baseActivity?.let {
            val cb = object : ActionMode.Callback {
                // On tablets the All and None items are forced into the bar with text. The mode
                // and menu are then registered with the controller and the edit flag set before
                // the current page's adapter is refreshed.
                override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                    actionMode.menuInflater.inflate(MenuResources.my_library_edit_mode, menu)

                    if (DeviceUtils.isTablet()) {
                        val toolbarAll = menu.findItem(IdResources.my_library_edit_toolbar_all)
                        toolbarAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)

                        val toolbarNone = menu.findItem(IdResources.my_library_edit_toolbar_none)
                        toolbarNone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                    }

                    myLibraryController.setActionMode(actionMode, menu)
                    myLibraryController.isEditMode = true

                    val listLayout = viewFlipper?.currentView as MyLibraryLayout
                    listLayout.refreshAdapter()
                    return true
                }

                // Dispatches on the item id to the current page's adapter, with delete going
                // through a confirmation dialog. Returns true for every id, including ones not
                // matched here.
                override fun onActionItemClicked(actionMode: ActionMode, item: MenuItem): Boolean {
                    val layout = viewFlipper?.currentView as MyLibraryLayout
                    val adapter = layout.adapter
                    when {
                        item.itemId == IdResources.my_library_edit_toolbar_all -> adapter?.setAllSelected(true)
                        item.itemId == IdResources.my_library_edit_toolbar_none -> adapter?.setAllSelected(false)
                        item.itemId == IdResources.my_library_edit_toolbar_lock -> adapter?.setLocked(true)
                        item.itemId == IdResources.my_library_edit_toolbar_unlock -> adapter?.setLocked(false)
                        item.itemId == IdResources.my_library_edit_toolbar_delete -> {
                            if (adapter != null) {
                                // Brings the bars back once only a few items are left
                                val onDeletedCallback = Runnable {
                                    // For example, on a phone, once the adapter is down to six or
                                    // fewer items the bars are reset to offset 0 using the bar
                                    // height for both bars.
                                    if (!DeviceUtils.isTablet() && adapter.itemCount <= 6) {
                                        val bottomBarHeight = DeviceUtils.dpToPx(56)
                                        toolbarCoordinator.reset(true, 0f, bottomBarHeight, bottomBarHeight, controller.toolbar, searchView)
                                    }
                                }

                                val dialogBuilder = AlertDialog.Builder(adapter.context, StyleResources.Theme_Pressreader_Info_Dialog_Alert)
                                dialogBuilder.run {
                                    setTitle(StringResources.confirmation)
                                    setMessage(StringResources.dlg_confirm_delete_my_library_selected_items)
                                    setPositiveButton(StringResources.btn_yes, DeleteConfirmListener(adapter, onDeletedCallback))
                                    setNegativeButton(StringResources.btn_no, DeleteCancelListener(adapter))
                                }
                                dialogBuilder.show()
                            }
                        }
                    }
                    return true
                }

                // Returning false tells the framework the menu was not changed.
                override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                    return false
                }

                // Runs both when the user closes the bar and after finish() in switchEditMode. It
                // clears the controller's mode and the selections.
                override fun onDestroyActionMode(actionMode: ActionMode) {
                    myLibraryController.setActionMode(null, null)
                    myLibraryController.isEditMode = false

                    resetSelection()
                }
            }

            it.delegate.startSupportActionMode(cb)
        }
    }

    /**
     * Back is consumed in a fixed order: an open filter popup, then visible search results, then a
     * pushed page. It returns false only at the root, leaving back to the host.
     */
    override fun handleBack(): Boolean {
        if (controller.filterPopup.popupShown) {
            controller.filterPopup.setShowPopup(false)
            return true
        }
        if (smartFlowView != null && smartFlowView!!.visibility == View.VISIBLE) {
            smartFlowView?.goBack()
            return true
        }
        if (viewFlipper != null && viewFlipper!!.childCount > 1) {
            // The top child is captured before flipping back and removed only after, so the
            // flipper is already showing the previous page when the removal happens.
            val child = viewFlipper!!.currentView
            moveNext(false)
            viewFlipper!!.removeView(child)
            updateTitle()
            val currentView = viewFlipper!!.currentView as MyLibraryLayout
            currentView.refreshAdapter()
            return true
        }
        return false
    }

    /**
     * The controller is built first because createMyLibraryLayout passes it into every page.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        myLibraryController = object : MyLibraryController(baseActivity) {
            override fun onChanged() {
                (viewFlipper?.currentView as MyLibraryLayout).refreshAdapter()
            }

            override fun onItemClick(item: MyLibraryGroupItem) {
                // Drilling down works only from the root: with two or more pages the click is
                // ignored.
                if ((viewFlipper?.childCount ?: 0) >= 2) return

                val libraryItem = item.newspaper
                val layout = createMyLibraryLayout(libraryItem.name, libraryItem.cid)
                val view = viewFlipper
                view?.addView(layout)
                moveNext(true)
            }

            // Starting a refresh drives each adapter's refresh view. Stopping it calls
            // setRefreshing(false) on each page instead.
            override fun onRefreshing(refreshing: Boolean) {
                viewFlipper?.let {
                    for (i in 0 until it.childCount) {
                        val view = it.getChildAt(i)

                        if (view is MyLibraryLayout) {
                            if (refreshing) {
                                view.adapter?.let { adapter ->
                                    DeviceUtils.startRefreshing(adapter.state.refreshView)
                                }
                            } else {
                                view.setRefreshing(false)
                            }
                        }
                    }
                }
            }

            // With moveToRoot, pops from the top until only the root remains, flipping back before
            // each removal, then updates the title and shows the current page's tooltip.
            override fun onLoaded(moveToRoot: Boolean) {
                if (moveToRoot) {
                    viewFlipper?.let {
                        while (it.childCount > 1) {
                            val view = it.getChildAt(it.childCount - 1)
                            moveNext(false)
                            it.removeView(view)
                        }
                    }
                }
                updateTitle()
                (viewFlipper?.currentView as MyLibraryLayout).tooltip.show(1000)
            }
        }

        val content = inflater.inflate(LayoutResources.viewcontroller_my_library, container, false)

        controller.scrollHandler = object : LocalStoreConfig.ScrollHandler {
            // Ignored on tablets and for scroll events from pages other than the visible one. The
            // y offset and the 56 dp bar height are passed to the coordinator.
            override fun onScrolled(sender: View, x: Int, y: Int) {
                val offset = y.toFloat()

                if (DeviceUtils.isTablet() || sender != viewFlipper?.currentView) {
                    return
                }
                val filterPanelView = if (sender is LocalStoreDetailedListBase) {
                    sender.filterPanelController.panelView
                } else null

                val bottomBarHeight = DeviceUtils.dpToPx(56)
                toolbarCoordinator.scroll(false, offset, bottomBarHeight, bottomBarHeight, null, controller.toolbar, searchView, filterPanelView)
            }
        }

        controller.toolbar = object : LocalStoreToolBar(activity, null) {

            override fun onEditClick() {
                switchEditMode(true)
            }

            override fun onHomeClick() {
                val view = viewFlipper?.currentView
                if (view is MyLibraryLayout) {
                    view.scrollListener.scrollFilterPanel(0, true, true)
                }
            }

            // Works only at the root page when it has items. It rebinds the filter panel's adapter
            // into the popup list, routes a picked filter to the page, and opens the popup.
            override fun onTitleCenterClick() {
                if (viewFlipper != null && viewFlipper!!.childCount == 1) {
                    val listLayout = viewFlipper?.currentView as MyLibraryLayout

                    if (listLayout.hasItems()) {
                        val adapter = listLayout.filterPanel.listLayout.adapter as FilterAdapter
                        val listView = listLayout.toolbarHolder.filterPopup.getList()
                        adapter.onFilterSelected = { filter ->
                            listLayout.onItemSelected(filter)
                        }

                        listView.adapter = adapter
                        listLayout.toolbarHolder.filterPopup.setShowPopup(true)
                        listLayout.tooltip.show(0L)
                    }
                }
            }

            // Casts the current child to LocalStoreDetailedListBase and opens its view menu
            // anchored at the clicked view.
            override fun onMoreClick(view: View) = (viewFlipper?.currentView as LocalStoreDetailedListBase).showViewMenu(view)
        }
        viewFlipper = ViewFlipper(activity, null)

        // A FrameLayout draws later children on top. On phones the toolbar is added after the
        // flipper so it overlays the list; on tablets the toolbar goes first.
        if (DeviceUtils.isTablet()) {
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(controller.toolbar)
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(viewFlipper)
        } else {
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(viewFlipper)
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(controller.toolbar)
        }
        controller.toolbar.setEditVisibility(DeviceUtils.isTablet())

        // The search bar exists only on tablets. Its dropdown view is added to the frame before
        // the bar itself.
        if (DeviceUtils.isTablet()) {
            searchView = SearchView(activity, null)
            val layout = content.findViewById<FrameLayout>(IdResources.content_frame)
            layout.addView(searchView?.dropDownView)
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(searchView)
            searchView?.setHint(ServiceLocator.getInstance().context.getString(StringResources.main_search) + "...")
        }

        content.findViewById<FrameLayout>(IdResources.content_frame).addView(LayoutInflater.from(activity).inflate(LayoutResources.my_library, null))
        val search = searchView
        if (DeviceUtils.isTablet() && search != null) {
            search.layoutParams.width = PanelSizes.getPanelWidth(activity)
        }
        val reachability = ServiceLocator.getInstance().serviceReachability
        val disconnectionManager = reachability.isOffline()
        val systemDefined = ServiceLocator.getInstance().config.search.enabled
        // Search is enabled only when the config allows it and the services are not offline. This
        // is evaluated once, while the view is created.
        controller.searchEnabled = systemDefined && !(disconnectionManager)

        search?.let { view ->
            view.visibility = if (controller.searchEnabled) View.VISIBLE else View.GONE
            if (controller.searchEnabled) view.refresh()

            // The result view is created only once and only for a visible search bar. It stays
            // invisible until results are shown, loses its top margin and padding on tablets, and
            // is set up in Search mode.
            if (view.visibility == View.VISIBLE && smartFlowView == null) {
                content.findViewById<ViewStub>(IdResources.viewStubArticleHtmlWebViewRoot)?.inflate()

                smartFlowView = content.findViewById<View>(IdResources.articleViewHTMLRoot) as ArticleView?
                smartFlowView?.visibility = View.INVISIBLE
                smartFlowView?.setMyLibraryClickFinish(false)
                if (DeviceUtils.isTablet()) {
                    val lp = (smartFlowView as View?)?.layoutParams as ViewGroup.MarginLayoutParams
                    lp.topMargin = 0
                    (smartFlowView as View?)?.setPadding(0, 0, 0, 0)
                }
                smartFlowView?.setListener(SearchSmartFlowListener(this, view))

                smartFlowView?.let { smartFlow ->
                    view.setSmartFlowView(smartFlow as View)
                    view.controller.listener = SearchResultListener(this)
                    smartFlowView?.setup(Flow.Mode.Search, null, ArticleSource())
                }
            }
        }

        // The root page has no cid. Its title is the downloaded string on phones and null on
        // tablets.
        viewFlipper?.let {
            it.addView(createMyLibraryLayout(
                    if (DeviceUtils.isTablet()) null
                    else activity?.getString(StringResources.downloaded), null))
        }

        // Any connectivity change refreshes every page so the lists reflect online or offline
        // state.
        networkConnectionListener = ConnectivityObserver.subscribe(Consumer<Boolean> {
            viewFlipper?.let {
                for (i in 0 until it.childCount) {
                    (it.getChildAt(i) as MyLibraryLayout).refreshAdapter()
                }
            }
        })
        // The popup is always created because handleBack reads it, but it is added to the layout
        // only on phones.
        controller.filterPopup = FilterPopup(activity, null)

        if (!DeviceUtils.isTablet()) {
            content.findViewById<FrameLayout>(IdResources.content_frame).addView(controller.filterPopup)
        }

        // Runs after the root page exists, since updateTitle casts the current child.
        updateTitle()

        return content
    }

    /**
     * Starts at index 1 because the root page is rebuilt by onCreateView. Titles and cids are
     * stored as parallel lists: one pushed page gives one entry in each.
     */
    override fun onSaveViewState(view: View, state: Bundle) {
        val titles = ArrayList<String>()
        val cids = ArrayList<String>()

        for (i in 1 until (viewFlipper?.childCount ?: 0)) {
            val layout = viewFlipper?.getChildAt(i) as? MyLibraryLayout
            layout?.let {
                titles.add(it.getTitle())
                cids.add(it.getFilter().cid)
            }
        }

        state.putStringArrayList("titles", titles)
        state.putStringArrayList("cids", cids)
    }

    /**
     * Every page shares the same MyLibraryController, config, search view and flipper. On tablets
     * the page also gets a filter panel scroll listener.
     */
    private fun createMyLibraryLayout(title: String?, cid: String?): MyLibraryLayout {
        val layout = MyLibraryLayout(activity, null, myLibraryController, controller,
                title, cid, searchView, viewFlipper, this)
        if (DeviceUtils.isTablet()) {
            layout.filterPanelController.scrollListener = FilterPanelScrollListener(this, layout)
        }
        return layout
    }

    /**
     * Re-pushes each saved page in order and flips to it, so the last saved page ends on top. This
     * relies on titles and cids having the same length.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        savedViewState.run {
            val titles = getStringArrayList("titles")
            val cids = getStringArrayList("cids")

            cids.indices.forEach { i ->
                viewFlipper?.addView(createMyLibraryLayout(titles[i], cids[i]))
                moveNext(true)
            }
        }
    }

    /**
     * Only the search result view receives activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        smartFlowView?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * compareAndSet lets only one check through at a time; a call made while a prompt is pending
     * returns at once. The prompt appears only when external storage is available and writable
     * while internal storage is in use.
     */
    override fun onExternalStorageStateChanged(isAvailable: Boolean, isWriteable: Boolean) {
        if (!processingStorageChange.compareAndSet(false, true)) {
            return
        }

        if (isAvailable && isWriteable && DataStorageHelper.isInternalStorageInUse()) {
            activity?.let { activity ->
                // Asks whether the data kept in internal memory should be transferred
                activity.runOnUiThread {
                    // The shared flag makes only the first button press act, even if both buttons
                    // are pressed quickly.
                    val flag = ValueHolder(false)

                    val dialogBuilder = AlertDialog.Builder(activity)
                    // Non-cancelable, so the guard is cleared only through one of the two buttons.
                    dialogBuilder.setCancelable(false)
                    dialogBuilder.setMessage(StringResources.dlg_confirm_transfer_internal_memory)
                    dialogBuilder.setPositiveButton(StringResources.btn_yes, DialogInterface.OnClickListener { di, _ ->
                        if (!flag.value) {
                            flag.value = true
                            di.cancel()

                            // The data move runs on the thread pool behind a progress dialog.
                            // Afterwards the dialog is dismissed only while it is showing and the
                            // activity is not finishing, the visible page refreshes, and the guard
                            // is cleared.
                            val progress = ProgressDialog.show(activity, "", activity.getString(StringResources.dlg_processing))

                            object : AsyncTask<Void, Void, Void>() {
                                override fun doInBackground(vararg params: Void?): Void? {
                                    val src = DataStorageHelper.getCurrentStorage()
                                    val to = DataStorageHelper.getStorage(true)

                                    DataStorageHelper.moveData(src, to)
                                    return null
                                }

                                override fun onPostExecute(result: Void?) {
                                    if (progress.isShowing && !activity.isFinishing) {
                                        progress.dismiss()
                                    }

                                    val currentView = viewFlipper?.currentView
                                    (currentView as MyLibraryLayout?)?.refreshAdapter()
                                    processingStorageChange.set(false)
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    })

                    dialogBuilder.setNegativeButton(StringResources.btn_no, DialogInterface.OnClickListener { di, _ ->
                        if (!flag.value) {
                            flag.value = true
                            di.cancel()

                            // Declining keeps the current storage selected and clears the guard.
                            val src = DataStorageHelper.getCurrentStorage()
                            DataStorageHelper.setStorage(src)
                            processingStorageChange.set(false)
                        }
                    })

                    dialogBuilder.show()
                }
                // The prompt's buttons clear the guard once it is answered.
                return
            }
        }
        // Every path that does not show the prompt clears the guard here.
        processingStorageChange.set(false)
    }

    /**
     * The hardware menu key opens the current page's view menu anchored at the toolbar's more
     * button. All other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val article = viewFlipper?.currentView

            if (article is MyLibraryLayout) {
                article.showViewMenu(controller.toolbar?.moreButton)
                return true
            }
        }
        return false
    }

    /**
     * Left empty, so this controller rebuilds nothing itself when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        //do nothing
    }
}
