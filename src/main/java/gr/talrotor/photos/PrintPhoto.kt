/*
 * A photo's Uri with print size (default 10x15) and quantity (default 1).
 */
package gr.talrotor.photos

import android.net.Uri

data class PrintPhoto(
    val uri: Uri,
    val size: String = "10x15",
    val quantity: Int = 1
)
