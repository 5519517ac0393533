package gr.talrotor.photos

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private suspend fun submitPrintOrder(
    context: Context,
    selection: List<PrintPhoto>,
    notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    customerName: MutableState<String>,
    customerPhone: MutableState<String>,
    deliveryMethod: MutableState<String>,
    deliveryAddress: MutableState<String>,
    deliveryArea: MutableState<String>,
    deliveryNotes: MutableState<String>,
    uploadMessage: MutableState<String>,
    sending: MutableState<Boolean>
) {
    try {
        // Progress text from the upload is written into uploadMessage until the final result
        // replaces it.
        val orderId = submitOrder(
            context,
            customerName.value,
            customerPhone.value,
            selection,
            deliveryMethod.value,
            deliveryAddress.value,
            deliveryArea.value,
            deliveryNotes.value,
            { message -> uploadMessage.value = message }
        )
        // Only the first 8 characters are shown, uppercased: "3f2a9c1b-77..." becomes "3F2A9C1B".
        // A shorter id is kept whole.
        val shortId = orderId.take(8).uppercase()
        uploadMessage.value = "Η παραγγελία #$shortId παραλήφθηκε."
        // Android 13+ requires a runtime permission to post notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    } catch (error: Exception) {
        // A null error message falls back to a connection hint.
        uploadMessage.value =
            "Δεν ολοκληρώθηκε η αποστολή: ${error.message ?: "Ελέγξτε τη σύνδεση."} Μπορείτε να δοκιμάσετε ξανά."
    } finally {
        // Runs whether submitOrder returns or throws, so sending is always cleared once the
        // attempt ends.
        sending.value = false
    }
}
