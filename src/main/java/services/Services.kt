package services

/** The android logger (logcat). */
typealias DefaultService = app.ipc.SposLogger

/** The file logger. */
typealias ContextService = app.ipc.FileLogger
