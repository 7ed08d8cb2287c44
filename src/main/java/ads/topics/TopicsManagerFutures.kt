/*
 * Wraps the suspending Topics call in a Guava ListenableFuture so Java callers can use it. The
 * factory from asks TopicsManager.obtain for a manager and, if it gets one, returns the single
 * implementation built around it; otherwise it returns null. Each getTopicsAsync call starts a new
 * coroutine on the main dispatcher and turns its Deferred result into a future.
 */
package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

abstract class TopicsManagerFutures {
    abstract fun getTopicsAsync(topicsRequest: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    private class Api33Ext4JavaImpl(
        private val mTopicsManager: TopicsManager
    ) : TopicsManagerFutures() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            return CoroutineScope(Dispatchers.Main).async { mTopicsManager.getTopics(request) }.asListenableFuture()
        }
    }

    companion object {
        @JvmStatic
        fun from(context: Context): TopicsManagerFutures? {
            TopicsManager.obtain(context)?.let {
                return Api33Ext4JavaImpl(it)
            }

            return null
        }
    }
}
