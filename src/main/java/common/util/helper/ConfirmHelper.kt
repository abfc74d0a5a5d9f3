/*
 * Binds one editor-action handler that treats IME confirm actions and a hardware Enter press as a
 * confirmation. A null field gets no handler.
 */
package common.util.helper

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

object ConfirmHelper {

    interface ConfirmListener {
        fun onConfirm()
    }

    /** Calls the listener when the keyboard's confirm key (search, done, go, send or enter) is pressed in the field. */
    fun bind(input: TextView?, listener: ConfirmListener) {
        input?.setOnEditorActionListener { _, actionId, event ->
            val confirmed = actionId in listOf(EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEND) ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (confirmed) listener.onConfirm()
            // Returning false for other actions leaves them to the default handling.
            confirmed
        }
    }
}
