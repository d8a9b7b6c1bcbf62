/*
 * Runs a debounced newspaper search and publishes its state as Resource values through
 * searchResult. Queries go into search(), pass a 300 ms debounce on the main thread, and either
 * clear the result or reach loadNewspapers. loadNewspapers clones searchFilter with the new query
 * and service and marks the result as loading. It then asks the newspaper adapter for matches and
 * optional facet lists, and publishes success or error only if no newer state replaced it. The
 * processor subscription opens in the constructor and stays live until clear() disposes it.
 */
package com.evsanor.pressreader.android.publications.model

import androidx.lifecycle.MutableLiveData
import com.evsanor.pressreader.android.core.Clock
import com.evsanor.pressreader.android.core.Resource
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter
import com.evsanor.pressreader.android.locator.ServiceLocator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import k.f.a.d.w.y
import java.util.concurrent.TimeUnit

/**
 * The need flags choose which facet lists each search fetches; keepFilterOnClear makes an empty
 * query drop only the query and result instead of resetting the whole filter.
 */
class SearchRepository(
        val needRegions: Boolean = false,
        val needCountries: Boolean = true,
        val needCategories: Boolean = true,
        val needLanguages: Boolean = true,
        val keepFilterOnClear: Boolean = false
) {
    private val newspaperProvider by lazy { ServiceLocator.getInstance().getNewspaperDbAdapter() }
    /**
     * loadNewspapers swaps in a modified clone on each search rather than editing this instance.
     */
    var searchFilter: NewspaperFilter = y.a()
    private var searchProcessorSubscription: Disposable? = null
    private var searchSubscription: Disposable? = null

    /**
     * Starts as Empty; loadNewspapers builds its loading state from whatever value is current.
     */
    val searchResult = MutableLiveData<Resource<SearchResult>>().apply { postValue(Resource.Empty()) }
    private val searchProcessor = PublishProcessor.create<String>()
    val searchQuery get() = searchFilter.query ?: ""

    init {
        subscribeOnSearchProcessor()
    }


    /**
     * If exactly one region matches and none is chosen, the filter drills into it and queries
     * again, so a lone region shows its subregions. For example, [A] becomes the subregions of A
     * under header A.name. Returns null unless more than one region remains.
     */
    private fun buildRegionsList(initialFilter: NewspaperFilter): RegionsInfo? {
        var filter = initialFilter
        var regions = ServiceLocator.getInstance().getNewspaperDbAdapter().getRegions(filter, true)


        if (regions.size == 1 && filter.region == null) {
            filter = filter.clone()
            filter.region = regions[0]
            regions = ServiceLocator.getInstance().getNewspaperDbAdapter().getRegions(filter, true)
        }

        if (regions.size > 1) {
            // The header falls back from the region name to the country name, then to an empty
            // string.
            val headerTitle = filter.region?.name
                    ?: filter.country?.name
                    ?: ""


            val updatedRegions = regions.map { region ->
                val updatedFilter = filter.clone().apply {
                    this.region = region
                    setTitle(region.name)
                    parentTitle = filter.title
                    // Each entry carries its own cloned filter keyed "region.<id>", so choosing it
                    // narrows the search.
                    setKey("region.${region.id}")
                }

                Region(region.name, region.code, updatedFilter)
            }

            return RegionsInfo(headerTitle, updatedRegions)
        } else {
            return null
        }
    }


    private fun subscribeOnSearchProcessor() {
        // Only the last query after a 300 ms pause passes, so typing "a", "ab" and "abc" quickly
        // yields one search for "abc"; onBackpressureLatest keeps the newest query if handling
        // lags.
        searchProcessorSubscription = searchProcessor
                .onBackpressureLatest()
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isEmpty()) {
                        cancelSearchIfNeeded()
                        if (keepFilterOnClear) {
                            searchFilter.query = null
                            searchResult.postValue(Resource.Empty())
                        } else {
                            clearResult()
                        }
                    } else {
                        // The same query text as the current filter starts no second load.
                        if (searchFilter.query != it) {
                            loadNewspapers(it)
                        }
                    }
                }

    }

    fun cancelSearchIfNeeded() {
        searchSubscription?.dispose()
        searchSubscription = null
    }

    /**
     * After this, search() no longer reaches loadNewspapers, because the processor subscription is
     * not recreated.
     */
    fun clear() {
        searchProcessorSubscription?.dispose()
        searchProcessorSubscription = null
        cancelSearchIfNeeded()
    }

    /**
     * Always resets the filter, but returns true only when a non-Empty result was replaced.
     */
    fun clearResult(): Boolean {
        searchFilter = y.a()
        if (searchResult.value !is Resource.Empty<SearchResult>) {
            searchResult.postValue(Resource.Empty())
            return true
        }

        return false
    }

    fun loadNewspapers(query: String) {

        // Uses the filter's first service or else the current one; if that gives null, no search
        // runs.
        val service = searchFilter.services.getOrElse(0) { Clock.getCurrentService() }
                ?: return
        val filter = searchFilter.clone()

        filter.query = query
        filter.setService(service)

        searchFilter = filter

        // The disposed earlier search delivers no further callbacks.
        cancelSearchIfNeeded()

        val previousState = searchResult.value!!
        // newState serves as an identity token: callbacks below publish only while it is still the
        // current value.
        val newState = previousState.toLoading()
        searchResult.value = newState

        searchSubscription = newspaperProvider.getNewspapers(filter)
                .map { newspapers ->
                    SearchResult(
                            filter,
                            Resource.Success(y.b(newspapers, filter.sortOrder)),
                            countries = if (needCountries) newspaperProvider.getCountries(filter) else emptyList(),
                            categories = if (needCategories) newspaperProvider.getCategories(filter) else emptyList(),
                            languages = if (needLanguages) newspaperProvider.getLanguages(filter) else emptyList(),
                            regionsInfo = if (needRegions) buildRegionsList(filter) else null
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    // Results of a search that a newer state has replaced are dropped
                    if (this.searchResult.value == newState) {
                        this.searchResult.value = Resource.Success(result)
                    }
                }, {
                    if (this.searchResult.value == newState) {
                        // On failure, the previous data stays wrapped as an error with an empty
                        // message.
                        this.searchResult.value = this.searchResult.value!!.toError("", true)
                    }
                })
    }

    /**
     * Queries reach loadNewspapers only through the debounced processor subscription.
     */
    fun search(query: String) {
        searchProcessor.onNext(query)
    }
}
