package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import androidx.privacysandbox.ads.adservices.topics.b_2
import androidx.privacysandbox.ads.adservices.topics.c_2
import b4.a_2
import f5.h0_2
import f5.t0_2

abstract class TopicsManagerFutures {
    abstract fun getTopicsAsync(topicsRequest: b_2): a_2<c_2>

    private class Api33Ext4JavaImpl(
        private val mTopicsManager: TopicsManager
    ) : TopicsManagerFutures() {
        override fun getTopicsAsync(request: b_2): a_2<c_2> {
            return q0.b_2.c(f5.f_2.b(h0_2.a(t0_2.c())) { mTopicsManager.a(request) })
        }
    }

    companion object {
        @JvmStatic
        fun a(context: Context): TopicsManagerFutures? {
            TopicsManager.a(context)?.let {
                return Api33Ext4JavaImpl(it)
            }

            return null
        }
    }
}
