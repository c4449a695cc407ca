package values

typealias TimedValue = io.reactivex.rxjava3.schedulers.Timed<Any?>
