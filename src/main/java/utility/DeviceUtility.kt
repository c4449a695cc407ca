package utility

/** Fetched by the download workers and never called. */
class DeviceUtility
