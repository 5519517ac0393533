package gr.talrotor.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds the reusable composable lambdas of the orders dialog.
 */
object ComposableSingletonsOrdersDialogKt {
    /**
     * Composable lambda for the close button text in the orders dialog.
     */
    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Κλείσιμο")
    }

    /**
     * Composable lambda for the orders dialog title.
     */
    internal val ordersTitle: @Composable () -> Unit = {
        Text("Οι παραγγελίες μου")
    }

    /**
     * Composable lambda for the "no orders" item in the lazy column.
     */
    internal val noOrdersItem: @Composable LazyItemScope.() -> Unit = {
        Text("Δεν έχετε στείλει παραγγελία από αυτή τη συσκευή.")
    }

    /**
     * Composable lambda for the info item in the lazy column, shown in the small body style.
     */
    internal val ordersInfoItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Οι αυτόματες ενημερώσεις μπορεί να καθυστερούν λόγω εξοικονόμησης μπαταρίας. Πατήστε Ανανέωση για άμεσο έλεγχο.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
