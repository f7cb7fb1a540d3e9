/*
 * Builds one instance on the first getInstance call, under a lock on the holder; later calls
 * ignore arg and return that same instance.
 */
package il.co.calrivia.actograph.data_base.base

open class SingletonHolder<T, in A>(private val constructor: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        return synchronized(this) { instance ?: constructor(arg).also { instance = it } }
    }
}
