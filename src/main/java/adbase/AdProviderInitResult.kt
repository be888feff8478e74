package adbase

/**
 * The provider an initialisation chose; each ad provider object is one.
 */
abstract class AdProviderInitResult
