package app.provider

import android.content.Context
import app.di.AppComponent
import di.DataComponent
import app.renralix.patch.DatabaseFactory
import app.work.data.LazyFactory

object ComponentHolder {

    /** The process's one app component, built by the first entry point that asks; tests may set it to null. */
    @Volatile
    var component: AppComponent? = null

    val applicationComponent: AppComponent
        get() = component ?: throw UninitializedPropertyAccessException("applicationComponent")

    /**
     * The names are crossed. cellLazy yields a DataComponent (kind 3), and liteLazy yields a
     * CellComponent (kind 2).
     */
    val localLazy: Lazy<Any> = LazyFactory.lazyOf(ComponentSupplier.LOCAL)
    val remoteLazy: Lazy<Any> = LazyFactory.lazyOf(ComponentSupplier.REMOTE)
    val cellLazy: Lazy<Any> = LazyFactory.lazyOf(ComponentSupplier.HOLDER);
    val liteLazy: Lazy<Any> = LazyFactory.lazyOf(ComponentSupplier.CELL);

    fun getApplicationComponent(context: Context): AppComponent {
        // context is used only on first initialisation and ignored afterwards.
        if (component == null) {
            initApplicationComponent(context)
        }

        return applicationComponent
    }

    fun createDataComponent(context: Context): DataComponent {
        if (component == null) {
            initApplicationComponent(context)
        }

        // Unlike cellLazy, this returns a fresh DataComponent on every call.
        return DataComponent(applicationComponent, DatabaseFactory(), DatabaseFactory())
    }

    /** Locked, so entry points starting at once (a provider, a worker, the application) build one. */
    @Synchronized
    fun initApplicationComponent(context: Context) {
        if (component != null) return
        component = AppComponent.create(DatabaseFactory(), DatabaseFactory(),
            DatabaseFactory(), context.applicationContext ?: context)
    }

    fun getAppComponent(context: Context): AppComponent = getApplicationComponent(context)
}
