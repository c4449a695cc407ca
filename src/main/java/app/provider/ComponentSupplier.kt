/*
 * Builds the sub-components that ComponentHolder's lazies hand out. Each instance is both a
 * no-argument function and a Supplier, and its kind decides whether invoke() wraps the application
 * component or a data component, always with two fresh DatabaseFactory instances.
 */
package app.provider

import app.di.CellComponent
import di.DataComponent
import app.di.LocalComponent
import app.di.RemoteComponent
import function.Supplier
import kotlin.jvm.internal.Lambda
import app.renralix.patch.DatabaseFactory

// kind selects which component invoke() builds
class ComponentSupplier(arity: Int, val kind: Int) : Lambda<Any>(arity), Supplier<Any> {

    /**
     * ComponentHolder passes LOCAL, REMOTE, HOLDER and CELL to LazyFactory, so cellLazy is built
     * from HOLDER (kind 3) and liteLazy from CELL (kind 2).
     */
    companion object {
        val CELL = ComponentSupplier(0, 2)
        val LOCAL = ComponentSupplier(0, 0)
        val REMOTE = ComponentSupplier(0, 1)
        val HOLDER = ComponentSupplier(0, 3)
    }

    /**
     * Each call builds a new component. Kinds 0, 1 and 3 read applicationComponent,
     * so it must be set first or the read throws.
     */
    override fun invoke(): Any {
        when (kind) {
            1 -> {
                val applicationComponent = ComponentHolder.applicationComponent
                return RemoteComponent(applicationComponent, DatabaseFactory(), DatabaseFactory())
            }

            0 -> {
                val applicationComponent = ComponentHolder.applicationComponent
                return LocalComponent(applicationComponent, DatabaseFactory(), DatabaseFactory())
            }

            2 -> {
                // Kind 2 builds on cellLazy's value, which comes from the kind 3 supplier, so the
                // cast to DataComponent matches what kind 3 returns.
                val dataComponent = ComponentHolder.cellLazy.value as DataComponent
                return CellComponent(dataComponent, DatabaseFactory(), DatabaseFactory())
            }
            else -> {
                val applicationComponent = ComponentHolder.applicationComponent
                return DataComponent(applicationComponent, DatabaseFactory(), DatabaseFactory())
            }
        }
    }
}
