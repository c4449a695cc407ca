package di

/** The key store cipher, built from a logger alone (WorkSpecDaoAdapter type 9). */
typealias LogService = app.renralix.patch.KeyStoreCipher
