/*
 * Submits the order through submitOrder, which reports progress via uploadMessage, then shows a
 * confirmation with a shortened order id and, on Android 13+, asks for notification permission.
 * Failures become a retry message, and sending(false) runs in finally.
 */
package gr.talrotor.photos

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher

internal suspend fun submitPrintOrder(
    context: Context,
    selection: List<PrintPhoto>,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    customerName: String,
    customerPhone: String,
    deliveryMethod: String,
    deliveryAddress: String,
    deliveryArea: String,
    deliveryNotes: String,
    uploadMessage: (String) -> Unit,
    sending: (Boolean) -> Unit
) {
    try {
        val orderId = submitOrder(
            context,
            customerName,
            customerPhone,
            selection,
            deliveryMethod,
            deliveryAddress,
            deliveryArea,
            deliveryNotes,
            uploadMessage
        )
        // Example: "abcdef123456" becomes "ABCDEF12"; ids shorter than 8 characters are kept
        // whole.
        val shortId = orderId.take(8).uppercase()
        uploadMessage("Η παραγγελία #$shortId παραλήφθηκε.")
        // Android 13+ requires a runtime permission to post notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    } catch (error: Exception) {
        // Uses a generic connection hint when the exception carries no message.
        uploadMessage(
            "Δεν ολοκληρώθηκε η αποστολή: ${error.message ?: "Ελέγξτε τη σύνδεση."} Μπορείτε να δοκιμάσετε ξανά.")
    } finally {
        // Runs on both success and failure, so the caller's sending flag is reset either way.
        sending(false)
    }
}
