package gr.talrotor.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable labels used by the screens in MainActivity.
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * Each label is a val on this object, so every screen reuses one lambda instance instead of
     * building a new one per composition. The receiver type decides which slot a label can fill.
     * This one sets onPrimary itself, so it is readable only on a primary-colored container.
     */
    internal val `lambda$1966791527`: @Composable RowScope.() -> Unit = {
        Text(
            "‹ Αρχική", color =
                MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * Labels with no receiver fit slots typed as a plain () -> Unit.
     */
    internal val `lambda$-891043811`: @Composable () -> Unit = {
        Text("Ονοματεπώνυμο *")
    }

    internal val `lambda$-1240107642`: @Composable () -> Unit = {
        Text("Κινητό τηλέφωνο *")
    }

    internal val `lambda$-1534633246`: @Composable () -> Unit = {
        Text("Οδός και αριθμός *")
    }

    internal val `lambda$-894951157`: @Composable () -> Unit = {
        Text("Περιοχή *")
    }

    internal val `lambda$121268970`: @Composable () -> Unit = {
        Text("Οδηγίες παράδοσης (προαιρετικά)")
    }

    internal val `lambda$1385316250`: @Composable RowScope.() -> Unit = {
        Text("Πολιτική απορρήτου")
    }

    /**
     * With the LazyItemScope receiver, this label can only be used as a lazy list item body.
     */
    internal val `lambda$-1829634766`: @Composable LazyItemScope.() -> Unit = {
        Text("Επιλέξτε φωτογραφίες για να ξεκινήσετε.")
    }

    internal val `lambda$499037659`: @Composable RowScope.() -> Unit = {
        Text("Προβολή φωτογραφίας")
    }

    /**
     * This is the Unicode minus sign, not an ASCII hyphen.
     */
    internal val `lambda$-1098439052`: @Composable RowScope.() -> Unit = {
        Text("−")
    }

    internal val `lambda$1757207403`: @Composable RowScope.() -> Unit = {
        Text("+")
    }

    internal val `lambda$1621298258`: @Composable RowScope.() -> Unit = {
        Text("Αφαίρεση")
    }

    internal val `lambda$1560327067`: @Composable RowScope.() -> Unit = {
        Text("Έλεγχος καλαθιού")
    }

    internal val `lambda$-1658967483`: @Composable RowScope.() -> Unit = {
        Text("Οι παραγγελίες μου / Ενημερώσεις")
    }

    internal val `lambda$1125394038`: @Composable RowScope.() -> Unit = {
        Text("Επιστροφή")
    }

    internal val `lambda$940357711`: @Composable () -> Unit = {
        Text("Καλάθι εκτυπώσεων")
    }
}
