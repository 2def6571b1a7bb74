/*
 * Observers that transformLiveData and notNull attach to their MediatorLiveData: the first runs
 * each value through a background coroutine and posts the result, the second sets non-null values
 * synchronously.
 */
package app.trails.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.trails.ui.viewutil.launchInBackground
import kotlinx.coroutines.CoroutineScope

/** Transforms each value in the background and posts the result. */
class LiveDataTransform<T, R>(
    private val result: MutableLiveData<R>,
    private val transform: suspend CoroutineScope.(T) -> R
) : Observer<T> {
    override fun onChanged(value: T) {
        // A fresh scope per value means a running transform is not cancelled when the next value
        // arrives.
        launchInBackground { result.postValue(transform(value)) }
    }
}

/** Passes on the values that aren't null. */
class NonNullObserver<T>(private val result: MutableLiveData<T>) : Observer<T> {
    override fun onChanged(value: T) {
        if (value != null) result.value = value
    }
}
