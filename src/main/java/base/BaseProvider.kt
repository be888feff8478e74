/*
 * Subclasses decide whether each createService call builds a new service or reuses one.
 */
package base

/**
 * A provider that builds the service of type T.
 */
abstract class BaseProvider<T> {
    abstract fun createService(): T
}
