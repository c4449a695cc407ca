package model

typealias AnalyticsParam<A, B> = Pair<A, B>
