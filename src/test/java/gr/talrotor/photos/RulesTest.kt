/*
 * Checks the form and print rules directly. Validation yields the first failing check's message or
 * null, message() fills blank fields with placeholders, and validMobile and lineTotalCents accept
 * or reject as shown.
 */
package gr.talrotor.photos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the request form and the print order rest on. */
class RulesTest {
    /**
     * Its three empty trailing fields are the ones that become placeholders, and its date is five
     * days after the today used below.
     */
    private val request = ServiceRequest("Γάμος", "Μαρία", "6900000001", "2026-12-20", "", "", "")

    @Test fun requestValidationGivesTheFirstFault() {
        val today = "2026-12-15"
        // A blank name and a blank contact together give the name message, so name is checked
        // first, and a lone space counts as blank.
        assertEquals("Συμπληρώστε το όνομά σας.", request.copy(name = " ", contact = "").validation(today))
        assertEquals("Συμπληρώστε τηλέφωνο ή email επικοινωνίας.", request.copy(contact = "").validation(today))
        assertEquals("Επιλέξτε επιθυμητή ημερομηνία.", request.copy(date = "").validation(today))
        for (date in listOf("2026-2-30", "2026-02-30", "20/12/2026", "2026-12-20x")) {
            assertEquals(date, "Επιλέξτε έγκυρη ημερομηνία.", request.copy(date = date).validation(today))
        }
        // Yesterday fails while today passes, so today itself counts as allowed.
        assertEquals("Επιλέξτε σημερινή ή μελλοντική ημερομηνία.", request.copy(date = "2026-12-14").validation(today))
        assertNull(request.copy(date = today).validation(today))
    }

    @Test fun requestMessageFillsTheBlanks() {
        val message = request.message()
        assertTrue(message.contains("Υπηρεσία: Γάμος\nΌνομα: Μαρία\nΕπικοινωνία: 6900000001\nΕπιθυμητή ημερομηνία: 2026-12-20\n"))
        assertTrue(message.contains("Τοποθεσία: Προς συζήτηση\nBudget: Προς συζήτηση\nΣημειώσεις: —"))
    }

    @Test fun mobileNumbersAndPrintPrices() {
        assertTrue(validMobile("+30 (210) 123-4567"))
        assertFalse(validMobile("1234567"))
        assertFalse(validMobile("69x1234567"))
        // Three prints totalling 1500 cents makes 500 cents each at 15x21.
        assertEquals(1500L, lineTotalCents("15x21", 3))
        assertThrows(IllegalArgumentException::class.java) { lineTotalCents("10x15", 0) }
        assertThrows(IllegalArgumentException::class.java) { lineTotalCents("10x15", 1000) }
        assertThrows(NoSuchElementException::class.java) { lineTotalCents("9x13", 1) }
    }
}
