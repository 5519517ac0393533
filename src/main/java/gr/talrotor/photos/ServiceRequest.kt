/*
 * Holds one service booking request, checks its required fields and requested date, and renders it
 * as Greek message text; message performs no checks of its own.
 */
package gr.talrotor.photos

import java.text.SimpleDateFormat
import java.util.Locale

data class ServiceRequest(
    val service: String,
    val name: String,
    val contact: String,
    val date: String,
    val location: String,
    val budget: String,
    val notes: String,
) {
    /**
     * Returns the first failing rule's error text, or null if valid; today must be yyyy-MM-dd for
     * the string comparison to order correctly.
     */
    fun validation(today: String): String? {
        if (name.isBlank()) return "Συμπληρώστε το όνομά σας."
        if (contact.isBlank()) return "Συμπληρώστε τηλέφωνο ή email επικοινωνίας."
        if (date.isBlank()) return "Επιλέξτε επιθυμητή ημερομηνία."

        // The regex plus non-lenient parsing rejects unpadded or impossible dates such as
        // 2024-02-30.
        val parsedRequestedDate = if (date.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
            runCatching {
                SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }.parse(date)
            }.getOrNull()
        } else {
            null
        }
        // yyyy-MM-dd strings sort in date order, so a plain string comparison is enough.
        return if (parsedRequestedDate == null) {
            "Επιλέξτε έγκυρη ημερομηνία."
        } else if (date < today) {
            "Επιλέξτε σημερινή ή μελλοντική ημερομηνία."
        } else {
            null
        }
    }

    /**
     * Blank optional fields get placeholder text, while required fields are inserted as they are.
     */
    fun message(): String =
        """Αίτημα από την εφαρμογή Lensfield Studio
Υπηρεσία: $service
Όνομα: $name
Επικοινωνία: $contact
Επιθυμητή ημερομηνία: $date
Τοποθεσία: ${location.ifBlank { "Προς συζήτηση" }}
Budget: ${budget.ifBlank { "Προς συζήτηση" }}
Σημειώσεις: ${notes.ifBlank { "—" }}

Παρακαλώ ενημερώστε με για διαθεσιμότητα και προσφορά."""
}
