package inject

typealias Provider<T> = javax.inject.Provider<T>

/** A provider whose instance type is known only to its caller. */
typealias InstanceProvider = javax.inject.Provider<*>

/** A merged-role class that provides an object chosen by its kind. */
typealias InstanceFactory = javax.inject.Provider<Any?>
