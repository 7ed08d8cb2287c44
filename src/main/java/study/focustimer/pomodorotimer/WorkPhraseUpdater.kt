package study.focustimer.pomodorotimer

import android.widget.TextView
import kotlin.jvm.internal.Ref

class WorkPhraseUpdater(
    private val last: Ref.IntRef,
    private val fragment: MenuFragment
) : Runnable {

    /**
     * This shows one of workphrase0..workphrase9, never the same index twice in a row, and reposts
     * itself every 20 s until phraseHandler is cleared.
     */
    override fun run() {
        var index: Int
        do {
            index = (0..9).random()
        } while (index == last.element)
        last.element = index

        // set texto
        fragment.requireView()
            .findViewById<TextView>(R.id.phraseText)
            .text = (fragment.activity as MainActivity)
            .getStringByName("workphrase$index")

        // volver a programar la siguiente ejecución (cada 20 s)
        fragment.phraseHandler.postDelayed(this, 20000L)
    }
}
