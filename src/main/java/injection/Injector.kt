/*
 * Forwards the workers' component lookups: the app and data components come from ComponentHolder,
 * and the other three come from ComponentSupplier lambdas.
 */
package injection

import android.content.Context
import app.di.AppComponent
import app.di.CellComponent
import app.di.LocalComponent
import app.di.RemoteComponent
import app.provider.ComponentHolder
import app.provider.ComponentSupplier
import app.renralix.patch.DatabaseFactory
import di.DataComponent

/** The holder under the workers' names; the sub-components read the component built by initialize. */
object Injector {
    /**
     * Reads ComponentHolder.component as it stands, so callers must handle null.
     */
    val appComponent: AppComponent? get() = ComponentHolder.component

    fun initialize(context: Context) = ComponentHolder.initApplicationComponent(context)

    fun provideAppComponent(context: Context): AppComponent = ComponentHolder.getApplicationComponent(context)

    fun provideLocationComponent(context: Context): DataComponent = ComponentHolder.createDataComponent(context)

    /**
     * Builds a new CellComponent on every read, around what HOLDER supplies, and the cast fails if
     * that is not a DataComponent.
     */
    val pathHistoryComponent: CellComponent
        get() = CellComponent(ComponentSupplier.HOLDER.invoke() as DataComponent, DatabaseFactory(), DatabaseFactory())
    val liteDbComponent: LocalComponent get() = ComponentSupplier.LOCAL.invoke() as LocalComponent
    val renraLixComponent: RemoteComponent get() = ComponentSupplier.REMOTE.invoke() as RemoteComponent
}
