/*
 * Pages the latest issues for one service key out of a LatestIssuesRepository into hub list rows.
 * loadInitial reads the repository's current resource synchronously, optionally puts auto-download
 * and service-selection header rows first, and uses the issue count as the next key. loadAfter
 * runs on the UI-thread handler and serves a page from the subject's cached list when that list
 * already reaches past the key; otherwise it asks the repository to load more. handleLoadedIssues
 * turns the tail of a list, from the key onward, into rows. Keys are indexes into the repository's
 * issue list, not into the displayed rows.
 */
package com.evsanor.pressreader.android.publications.model;

import com.evsanor.pressreader.android.core.Service;

import java.util.ArrayList;
import java.util.List;

import androidx.paging.PageKeyedDataSource;

import app.client.mobile.android.core.Resource;
import app.client.mobile.android.core.catalog.IssueItem;
import app.client.mobile.android.core.util.DeviceUtils;
import app.platform.android.ui.thread.UiThread;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LatestIssuesDataSource extends PageKeyedDataSource<Integer, HubItemView<?>> {
    public final boolean isAutoDownloadHeaderPresent;
    public final boolean isServiceSelectionHeaderPresent;
    public final Pair<Service, String> key;
    public final LatestIssuesRepository repository;

    private final List<HubItemView.Publication> convertNewspapersToHubItemView(List<? extends IssueItem> list) {
        ArrayList<HubItemView.Publication> arrayList = new ArrayList<>(DeviceUtils.collectionSizeOrDefault(list, 10));
        for (IssueItem item : list) {
            arrayList.add(new HubItemView.Publication(new HubItem.Newspaper(item, false, false, false, 12, null)));
        }
        return arrayList;
    }

    @Override
    public void loadAfter(final LoadParams<Integer> params, final LoadCallback<Integer, HubItemView<?>> callback) {
        // The work is posted to the UI-thread handler, so loadAfter returns before the callback
        // fires.
        UiThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Resource resource = getRepository().obtainLatestIssuesSubject(getKey()).getValue();
                // If the subject has no value yet, an NPE is thrown.
                if (resource == null) {
                    Intrinsics.throwNpe();
                }
                List list = (List) resource.getData();
                // Already loaded items beyond the requested key can be served without another request
                if (list != null && Intrinsics.compare(list.size(), params.key.intValue()) > 0) {
                    handleLoadedIssues(resource, params, callback);
                    return;
                }
                // The function may be invoked more than once, but only a Success result reaches
                // the paging callback, so a failed load never delivers this page.
                getRepository().loadMoreLatestIssues(getKey(), new Function1<Resource<List<IssueItem>>, Unit>() {
                    @Override
                    public Unit invoke(Resource<List<IssueItem>> newspapers) {
                        if (newspapers instanceof Resource.Success) {
                            handleLoadedIssues(newspapers, params, callback);
                        } else if (newspapers instanceof Resource.Loading) {
                            // other states are ignored
                        }
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    public LatestIssuesDataSource(boolean isAutoDownloadHeaderPresent, boolean isServiceSelectionHeaderPresent, LatestIssuesRepository repository, Pair<? extends Service, String> key) {
        this.isAutoDownloadHeaderPresent = isAutoDownloadHeaderPresent;
        this.isServiceSelectionHeaderPresent = isServiceSelectionHeaderPresent;
        this.repository = repository;
        this.key = (Pair<Service, String>) key;
    }

    public final boolean isAutoDownloadHeaderPresent() {
        return this.isAutoDownloadHeaderPresent;
    }

    public final boolean isServiceSelectionHeaderPresent() {
        return this.isServiceSelectionHeaderPresent;
    }

    public final LatestIssuesRepository getRepository() {
        return this.repository;
    }

    public final Pair<Service, String> getKey() {
        return this.key;
    }

    /**
     * Loading backward is a no-op, which matches the null previous key passed in loadInitial.
     */
    @Override
    public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, HubItemView<?>> callback) {
    }

    @Override
    public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, HubItemView<?>> callback) {
        // Any resource other than Success ends in the IllegalStateException below.
        Resource<List<IssueItem>> issuesResource = this.repository.obtainLatestIssuesResource(this.key);
        if (issuesResource instanceof Resource.Success) {
            List<IssueItem> newspapers = issuesResource.getData();
            // Null data counts as an empty list, so the result is the header rows alone with a
            // next key of 0.
            List<HubItemView.Publication> publications = convertNewspapersToHubItemView(newspapers == null ? (List) EmptyList.INSTANCE : newspapers);
            List arrayList = new ArrayList();
            if (this.isAutoDownloadHeaderPresent) {
                arrayList.add(new HubItemView.AutoDownloadHeader());
            }
            if (this.isServiceSelectionHeaderPresent) {
                arrayList.add(new HubItemView.ServiceSelectionHeader());
            }
            arrayList.addAll(publications);
            // Headers are left out of the key: with both headers and 20 issues there are 22 rows,
            // but the next key is 20.
            callback.onResult(arrayList, null, Integer.valueOf(publications.size()));
            return;
        }
        throw new IllegalStateException("No issues in repository");
    }

    final void handleLoadedIssues(Resource<List<IssueItem>> loadedIssues, LoadParams<Integer> params, LoadCallback<Integer, HubItemView<?>> callback) {
        Integer nextKey;
        List<IssueItem> list = loadedIssues.getData();
        if (list != null) {
            List page;
            // A key past the end gives an empty page, because subList would otherwise throw.
            if (Intrinsics.compare(params.key.intValue(), list.size()) > 0) {
                page = EmptyList.INSTANCE;
            } else {
                page = list.subList(params.key.intValue(), list.size());
            }
            List publications = convertNewspapersToHubItemView(page);
            // The next key is the full list size, for example 40 with 40 issues loaded; once
            // hasMore is false, null ends the paging.
            if (loadedIssues.hasMore) {
                nextKey = Integer.valueOf(list.size());
            } else {
                nextKey = null;
            }
            callback.onResult(publications, nextKey);
            return;
        }
        // A resource with no data throws an NPE rather than delivering a page.
        Intrinsics.throwNpe();
    }
}
