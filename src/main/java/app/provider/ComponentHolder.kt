package app.provider

import android.content.Context
import app.di.AppComponent
import di.DataComponent
import app.renralix.patch.DatabaseFactory
import app.work.data.LazyFactory

object ComponentHolder {

    lateinit var applicationComponent: AppComponent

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
        if (!::applicationComponent.isInitialized) {
            initApplicationComponent(context)
        }

        return applicationComponent
    }

    fun createDataComponent(context: Context): DataComponent {
        if (!::applicationComponent.isInitialized) {
            initApplicationComponent(context)
        }

        // Unlike cellLazy, this returns a fresh DataComponent on every call.
        return DataComponent(applicationComponent, DatabaseFactory(), DatabaseFactory())
    }

    fun initApplicationComponent(context: Context) {
        applicationComponent = AppComponent.create(DatabaseFactory(), DatabaseFactory(),
            DatabaseFactory(), context)
    }
}
