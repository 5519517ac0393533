/*
 * Holds each fixed label of the photo-ordering screens as a composable lambda stored in an object
 * property, so every lambda is created once and shared. The receiver type of each lambda fixes
 * where it can be passed: RowScope ones fit button content slots, the LazyItemScope one fits a
 * lazy list item, and plain ones fit label or title slots.
 */
package gr.talrotor.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable labels used by the screens in MainActivity.
internal object ComposableSingletonsMainActivityKt {
    /**
     * Only this label sets a color, reading onPrimary from the current MaterialTheme at
     * composition, so it follows theme changes.
     */
    internal val homeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "‹ Αρχική", color =
                MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * The four field labels here end with an asterisk, while the delivery-notes label marks itself
     * optional instead.
     */
    internal val customerNameLabel: @Composable () -> Unit = {
        Text("Ονοματεπώνυμο *")
    }

    internal val customerPhoneLabel: @Composable () -> Unit = {
        Text("Κινητό τηλέφωνο *")
    }

    internal val addressLabel: @Composable () -> Unit = {
        Text("Οδός και αριθμός *")
    }

    internal val areaLabel: @Composable () -> Unit = {
        Text("Περιοχή *")
    }

    internal val deliveryNotesLabel: @Composable () -> Unit = {
        Text("Οδηγίες παράδοσης (προαιρετικά)")
    }

    internal val privacyButtonText: @Composable RowScope.() -> Unit = {
        Text("Πολιτική απορρήτου")
    }

    internal val noPhotosItem: @Composable LazyItemScope.() -> Unit = {
        Text("Επιλέξτε φωτογραφίες για να ξεκινήσετε.")
    }

    internal val viewPhotoButtonText: @Composable RowScope.() -> Unit = {
        Text("Προβολή φωτογραφίας")
    }

    /**
     * This is the typographic minus sign, not an ASCII hyphen, so text searches for "-" will not
     * match it.
     */
    internal val decreaseButtonText: @Composable RowScope.() -> Unit = {
        Text("−")
    }

    internal val increaseButtonText: @Composable RowScope.() -> Unit = {
        Text("+")
    }

    internal val removeButtonText: @Composable RowScope.() -> Unit = {
        Text("Αφαίρεση")
    }

    internal val checkCartButtonText: @Composable RowScope.() -> Unit = {
        Text("Έλεγχος καλαθιού")
    }

    internal val myOrdersButtonText: @Composable RowScope.() -> Unit = {
        Text("Οι παραγγελίες μου / Ενημερώσεις")
    }

    internal val backButtonText: @Composable RowScope.() -> Unit = {
        Text("Επιστροφή")
    }

    internal val printCartTitle: @Composable () -> Unit = {
        Text("Καλάθι εκτυπώσεων")
    }
}
