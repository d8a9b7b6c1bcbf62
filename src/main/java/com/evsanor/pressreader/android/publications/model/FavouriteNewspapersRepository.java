/*
 * Keeps a live Resource<Boolean> saying whether the given newspaper filter yields any newspapers
 * for the current service. The constructor marks it loading, registers listeners for six bus event
 * types, and then loads at once. Each load points the filter at the current service and asks a
 * FilteredNewspapersRepository for results. Either the immediate result or the later callback
 * result is reduced to a boolean that is true only on success with a non-empty list. The filter
 * object is shared and mutated on every load.
 */
package com.evsanor.pressreader.android.publications.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.common.android.bus.RxBus;
import com.app.common.android.core.Resource;
import com.app.common.android.core.Services;
import com.app.common.android.core.catalog.Newspaper;
import com.app.common.android.core.events.ChangeEvent;
import com.app.common.android.core.events.RefreshEvent;
import com.app.common.android.core.events.ReloadEvent;
import com.app.common.android.core.events.ResetEvent;
import com.app.common.android.core.events.SyncEvent;
import com.app.common.android.core.events.UpdateEvent;
import com.app.common.android.core.util.Wrappers;
import com.lib.android.common.util.ResourceUtils;
import com.misc.android.util.LiveDataUtils;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FavouriteNewspapersRepository {
    /**
     * Mutated on every load by setting its services to the current service.
     */
    public final NewspaperFilter filter;
    public final FilteredNewspapersRepository filteredNewspapersRepository;
    /**
     * Exposed read-only through getHasFavouriteNewspapers; the Resource status is carried over
     * from the underlying newspaper load.
     */
    public MutableLiveData<Resource<Boolean>> _hasFavouriteNewspapers;
    /**
     * Holds all six bus listeners registered in the constructor, so clear() can act on them
     * together.
     */
    public final CompositeDisposable subscription;

    public FavouriteNewspapersRepository(NewspaperFilter newspaperFilter) {
        this.filter = newspaperFilter;
        this.subscription = new CompositeDisposable();
        this.filteredNewspapersRepository = new FilteredNewspapersRepository();
        this._hasFavouriteNewspapers = new MutableLiveData<>();
        // Each of these bus events triggers a reload; a reset event only resets the live data
        CompositeDisposable composite = this.subscription;
        composite.c(RxBus.instance.listen(ReloadEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<ReloadEvent>() {
            @Override
            public final void accept(ReloadEvent event) {
                FavouriteNewspapersRepository.this.loadIfHasService();
            }
        }));
        composite = this.subscription;
        composite.c(RxBus.instance.listen(RefreshEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<RefreshEvent>() {
            @Override
            public final void accept(RefreshEvent event) {
                FavouriteNewspapersRepository.this.loadIfHasService();
            }
        }));
        composite = this.subscription;
        composite.c(RxBus.instance.listen(UpdateEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<UpdateEvent>() {
            @Override
            public final void accept(UpdateEvent event) {
                FavouriteNewspapersRepository.this.loadIfHasService();
            }
        }));
        composite = this.subscription;
        composite.c(RxBus.instance.listen(SyncEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<SyncEvent>() {
            @Override
            public final void accept(SyncEvent event) {
                FavouriteNewspapersRepository.this.loadIfHasService();
            }
        }));
        composite = this.subscription;
        composite.c(RxBus.instance.listen(ChangeEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<ChangeEvent>() {
            @Override
            public final void accept(ChangeEvent event) {
                FavouriteNewspapersRepository.this.loadIfHasService();
            }
        }));
        composite = this.subscription;
        composite.c(RxBus.instance.listen(ResetEvent.class).a(AndroidSchedulers.mainThread()).a(new Consumer<ResetEvent>() {
            @Override
            public final void accept(ResetEvent event) {
                // Nothing is reloaded here, so observers keep seeing the loading state until a
                // later reload-type event delivers a result.
                LiveDataUtils.setLoading(FavouriteNewspapersRepository.this._hasFavouriteNewspapers);
            }
        }));
        // Observers see a loading state before the first load, and keep seeing it if no service is
        // available yet.
        LiveDataUtils.setLoading(this._hasFavouriteNewspapers);
        loadIfHasService();
    }

    public final NewspaperFilter getFilter() {
        return this.filter;
    }

    public final LiveData<Resource<Boolean>> getHasFavouriteNewspapers() {
        return this._hasFavouriteNewspapers;
    }

    /**
     * Acts on both objects this class owns: the listener composite and the filtered repository.
     */
    public final void clear() {
        this.subscription.a();
        this.filteredNewspapersRepository.clear();
    }

    private final void loadIfHasService() {
        // A null service skips the load entirely, leaving the live data in whatever state it
        // already has.
        Service service = Services.current();
        if (service != null) {
            load(service);
        }
    }

    private final void load(Service service) {
        this.filter.setServices(Wrappers.wrap((Object) service));
        // A non-null return is an immediately available result and is applied at once. When null,
        // only LoadCallback updates the flag later.
        Resource loadForFilterIfNeeded = this.filteredNewspapersRepository.loadForFilterIfNeeded(this.filter, new LoadCallback());
        if (loadForFilterIfNeeded != null) {
            updateHasFavouriteNewspapers(loadForFilterIfNeeded);
        }
    }

    /**
     * Example: a success holding three newspapers gives true. A success with empty or null data
     * gives false. A loading or failed resource also gives false, but withData keeps its status.
     */
    private final void updateHasFavouriteNewspapers(Resource<List<Newspaper>> resource) {
        boolean hasFavourites = false;
        if (ResourceUtils.isSuccess(resource)) {
            Collection<Newspaper> collection = resource.getData();
            hasFavourites = collection != null && !collection.isEmpty();
        }
        this._hasFavouriteNewspapers.b(resource.withData(Boolean.valueOf(hasFavourites)));
    }

    /**
     * Completion handler for a filtered load. It updates the flag first and then clears the
     * filtered repository, so the result is applied before that repository's state is dropped.
     */
    final class LoadCallback extends Lambda implements Function1<Resource<List<Newspaper>>, Unit> {
        LoadCallback() {
            super(1);
        }

        @Override
        public Unit invoke(Resource<List<Newspaper>> resource) {
            FavouriteNewspapersRepository.this.updateHasFavouriteNewspapers(resource);
            FavouriteNewspapersRepository.this.filteredNewspapersRepository.clear();
            return Unit.INSTANCE;
        }
    }
}
