package utility

/** Device helper that the download workers fetch from the app graph. */
class DeviceUtility
