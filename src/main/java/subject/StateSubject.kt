package subject

typealias StateSubject<T> = reactive.StateSubject<T>
