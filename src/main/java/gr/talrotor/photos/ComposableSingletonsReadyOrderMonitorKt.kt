package gr.talrotor.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the reusable composable lambdas of the ready order monitor.
 */
object ComposableSingletonsReadyOrderMonitorKt {
    /**
     * Button label; the RowScope receiver lets it fill a button's content slot.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text("Εντάξει")
    }

    /**
     * Readiness message.
     */
    internal val readyMessage: @Composable () -> Unit = {
        Text("Οι φωτογραφίες σας είναι έτοιμες!")
    }
}
