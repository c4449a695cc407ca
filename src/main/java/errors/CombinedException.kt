package errors

typealias CombinedException = io.reactivex.rxjava3.exceptions.CompositeException
