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

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

@Metadata(bv = {1, 0, 3}, d1 = {"\u0000P\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0000\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003¢\u0006\u0002\u0010\u0004J\u0006\u0010\u0013\u001a\u00020\u0014J\u0010\u0010\u0015\u001a\u00020\u00142\u0006\u0010\u0016\u001a\u00020\u0017H\u0002J\b\u0010\u0018\u001a\u00020\u0014H\u0002J\u001c\u0010\u0019\u001a\u00020\u00142\u0012\u0010\u001a\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u001c0\u001b0\u0007H\u0002R\u001a\u0010\u0005\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\b0\u00070\u0006X\u0082\u000e¢\u0006\u0002\n\u0000R\u0011\u0010\u0002\u001a\u00020\u0003¢\u0006\b\n\u0000\u001a\u0004\b\t\u0010\nR\u000e\u0010\u000b\u001a\u00020\fX\u0082\u0004¢\u0006\u0002\n\u0000R\u001d\u0010\r\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\b0\u00070\u000e8F¢\u0006\u0006\u001a\u0004\b\u000f\u0010\u0010R\u000e\u0010\u0011\u001a\u00020\u0012X\u0082\u0004¢\u0006\u0002\n\u0000\u00a8\u0006\u001d"}, d2 = {"Lcom/evsanor/pressreader/android/publications/model/FavouriteNewspapersRepository;", "", "filter", "Lcom/evsanor/pressreader/android/core/catalog/NewspaperFilter;", "(Lcom/evsanor/pressreader/android/core/catalog/NewspaperFilter;)V", "_hasFavouriteNewspapers", "Landroidx/lifecycle/MutableLiveData;", "Lcom/evsanor/pressreader/android/core/Resource;", "", "getFilter", "()Lcom/evsanor/pressreader/android/core/catalog/NewspaperFilter;", "filteredNewspapersRepository", "Lcom/evsanor/pressreader/android/publications/model/FilteredNewspapersRepository;", "hasFavouriteNewspapers", "Landroidx/lifecycle/LiveData;", "getHasFavouriteNewspapers", "()Landroidx/lifecycle/LiveData;", "subscription", "Lio/reactivex/disposables/CompositeDisposable;", "clear", "", "load", "service", "Lcom/evsanor/pressreader/android/core/Service;", "loadIfHasService", "updateHasFavouriteNewspapers", "res", "", "Lcom/evsanor/pressreader/android/core/catalog/Newspaper;", "publications_release"}, k = 1, mv = {1, 1, 16})
public final class FavouriteNewspapersRepository {
    public final NewspaperFilter filter;
    public final FilteredNewspapersRepository filteredNewspapersRepository;
    public MutableLiveData<Resource<Boolean>> _hasFavouriteNewspapers;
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
                LiveDataUtils.setLoading(FavouriteNewspapersRepository.this._hasFavouriteNewspapers);
            }
        }));
        LiveDataUtils.setLoading(this._hasFavouriteNewspapers);
        loadIfHasService();
    }

    public final NewspaperFilter getFilter() {
        return this.filter;
    }

    public final LiveData<Resource<Boolean>> getHasFavouriteNewspapers() {
        return this._hasFavouriteNewspapers;
    }

    public final void clear() {
        this.subscription.a();
        this.filteredNewspapersRepository.clear();
    }

    private final void loadIfHasService() {
        Service service = Services.current();
        if (service != null) {
            load(service);
        }
    }

    private final void load(Service service) {
        this.filter.setServices(Wrappers.wrap((Object) service));
        Resource loadForFilterIfNeeded = this.filteredNewspapersRepository.loadForFilterIfNeeded(this.filter, new LoadCallback());
        if (loadForFilterIfNeeded != null) {
            updateHasFavouriteNewspapers(loadForFilterIfNeeded);
        }
    }

    private final void updateHasFavouriteNewspapers(Resource<List<Newspaper>> resource) {
        boolean hasFavourites = false;
        if (ResourceUtils.isSuccess(resource)) {
            Collection<Newspaper> collection = resource.getData();
            hasFavourites = collection != null && !collection.isEmpty();
        }
        this._hasFavouriteNewspapers.b(resource.withData(Boolean.valueOf(hasFavourites)));
    }

    @Metadata(bv = {1, 0, 3}, d1 = {"\u0000\u0016\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0000\u0010\u0000\u001a\u00020\u00012\u0012\u0010\u0002\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00050\u00040\u0003H\n¢\u0006\u0002\b\u0006"}, d2 = {"<anonymous>", "", "it", "Lcom/evsanor/pressreader/android/core/Resource;", "", "Lcom/evsanor/pressreader/android/core/catalog/Newspaper;", "invoke"}, k = 3, mv = {1, 1, 16})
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
