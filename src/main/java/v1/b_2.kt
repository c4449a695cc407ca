package v1

typealias b_2<T> = reactive.StateSubject<T>
