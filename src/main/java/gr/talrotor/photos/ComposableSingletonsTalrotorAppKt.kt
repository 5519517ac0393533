/*
 * Holds the app's fixed pieces of Compose text and layout as properties of one object, each a
 * composable lambda with no parameters, so it can be handed straight to a slot: a Surface's
 * content, a Material3 button's RowScope slot, a card's ColumnScope slot, a lazy list item or a
 * text field's label. None of the lambdas takes input or keeps state. Every string, size and
 * spacing is fixed, and only openFailedItem reads a color from the current theme. headerBar wraps
 * headerBarContent in a Surface. Several items call Heading with a title and a subtitle, and the
 * three card lambdas lay out their own padded Column or Row inside the slot they are given.
 */
package gr.talrotor.photos

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every value here is one stored lambda with no captured state, so each caller that passes a given
 * property shares the same instance.
 */
@Suppress("unused")
object ComposableSingletonsTalrotorAppKt {
  // Header bar content: monogram, brand name and place
  internal val headerBarContent:
      @Composable
      () -> Unit =
          @Composable {
              // weight(1f) on the inner Column gives the name block all the leftover width, which
              // pushes the place label to the trailing edge.
              Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                  verticalAlignment = Alignment.CenterVertically) {
                // The monogram is the only child before the weighted Column, so it keeps its
                // natural width at the start of the row.
                Text("A", color = Rose, fontSize = 42.sp, fontStyle = FontStyle.Italic,
                    fontFamily = FontFamily.Serif)
                // The Column stacks the name above a small caption. Only this block gets weight,
                // so it is the part that narrows when the row is short of width.
                Column(Modifier.padding(start = 10.dp).weight(1f)) {
                  Text("Aster", color = Ink, fontSize = 29.sp, fontFamily = FontFamily.Serif)
                  // No color is given, so the caption takes the default content color, unlike the
                  // Rose and Ink lines around it.
                  Text("PHOTOS & VIDEOS", fontSize = 9.sp, letterSpacing = 2.sp)
                }
                // The trailing label has no weight, so it keeps its natural width at the end of
                // the row.
                Text("ΡΟΔΟΣ", color = Rose, fontSize = 10.sp, letterSpacing = 1.sp)
              }
          }

  /**
   * The Surface's content argument is headerBarContent itself, so the one stored header lambda is
   * reused rather than being wrapped in a new lambda.
   */
  internal val headerBar:
      @Composable
      () -> Unit =
          @Composable {
              // This reads headerBarContent while the object initializes. Object properties
              // initialize in textual order, so the header lambda must stay above this one. Moved
              // below, it would still be null here.
              Surface(color = Cream, shadowElevation = 1.dp, content = headerBarContent)
          }

  /**
   * The RowScope receiver matches the content slot type of Material3 buttons. The other RowScope
   * lambdas below have the same shape.
   */
  internal val closeButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Κλείσιμο")
          }

  /**
   * The receiver-less shape matches the title slot of a Material3 AlertDialog.
   */
  internal val eventDialogTitle:
      @Composable
      () -> Unit =
          @Composable {
              Text("Διαλέξτε την εκδήλωσή σας", fontFamily = FontFamily.Serif)
          }

  /**
   * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
   */
  internal val heroItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // The 300dp height is fixed. The image and the gradient use matchParentSize, so they
              // take the Box's size rather than setting it.
              Box(Modifier.fillMaxWidth().height(300.dp)) {
                // ContentScale.Crop fills the whole 300dp box and trims the overflowing edges, so
                // the image keeps its aspect ratio. The second argument is the content description
                // that accessibility services read.
                Image(painterResource(R.drawable.site_hero), "Βέρες από το portfolio Aster",
                    Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                // Box stacks later children on top, so this overlay must come after the image and
                // before the text. It fades from transparent to Ink at 0.85 alpha, which darkens
                // the bottom where the white text sits.
                Box(Modifier.matchParentSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Ink.copy(0.85f)))))
                // Bottom-start alignment places the text over the darkest band of the gradient.
                Column(Modifier.align(Alignment.BottomStart).padding(24.dp)) {
                  // The small tracked caption comes first, above the two-line title.
                  Text("ΦΩΤΟΓΡΑΦΙΑ & VIDEO · ΡΟΔΟΣ", color = Sand, fontSize = 10.sp,
                      letterSpacing = 1.sp)
                  // The explicit newline fixes where the title breaks. A 42sp line height over
                  // 40sp text keeps the two lines close together.
                  Text("Ιστορίες που\nμένουν…", color = Color.White, fontSize = 40.sp,
                      fontFamily = FontFamily.Serif, lineHeight = 42.sp)
                  // The top padding separates the tagline from the title, whose lineHeight applies
                  // only to its own two lines.
                  Text("Ζήστε τη στιγμή. Αφήστε τα κλικ σε εμάς.",
                      color = Color.White, modifier = Modifier.padding(top = 10.dp))
                }
              }
          }

  /**
   * This has a ColumnScope receiver, yet it opens its own Column so the 16dp padding applies
   * inside whatever container supplies the scope.
   */
  internal val eventCardContent:
      @Composable
      ColumnScope.() -> Unit =
          @Composable {
              Column(Modifier.padding(16.dp)) {
                // The caption is the only line in this block not set in white.
                Text("Η ΣΤΙΓΜΗ ΣΑΣ", color = Sand, fontSize = 9.sp, letterSpacing = 1.sp)
                // The line break is explicit, so the wrap point does not depend on card width.
                Text("Διαλέξτε την\nεκδήλωσή σας",
                    color = Color.White, fontSize = 23.sp, fontFamily = FontFamily.Serif, modifier =
                        Modifier.padding(vertical = 10.dp))
                // The arrow is a character in the string, not a separate icon, so it wraps and
                // scales with the text.
                Text("Διαθεσιμότητα & προσφορά →", color = Color.White, fontSize = 11.sp)
              }
          }

  /**
   * This uses the same layout as eventCardContent, with 16dp padding and 10dp around the title.
   * The title line here gets no color, so it uses the default content color.
   */
  internal val videoBoothCardContent:
      @Composable
      ColumnScope.() -> Unit =
          @Composable {
              Column(Modifier.padding(16.dp)) {
                Text("ΜΙΑ ΝΕΑ ΕΜΠΕΙΡΙΑ", color = Burgundy, fontSize = 9.sp,
                    letterSpacing = 1.sp)
                // The explicit newline splits the title into two lines. At 25sp it is slightly
                // larger than the 23sp event card title.
                Text("360°\nVideo Booth",
                    fontSize = 25.sp, fontFamily = FontFamily.Serif, modifier =
                        Modifier.padding(vertical = 10.dp))
                Text("Για τη δική σας γιορτή →", color = Burgundy, fontSize = 11.sp)
              }
          }

  /**
   * Unlike the other card lambdas, this one lays out a Row. Its receiver is still ColumnScope, so
   * it fits the same card slot.
   */
  internal val printCardContent:
      @Composable
      ColumnScope.() -> Unit =
          @Composable {
              // weight(1f) on the middle Column pins the icon to the start and the arrow to the
              // end. The text block takes the remaining space and is the only part that narrows.
              Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                // The glyph is a text character, so fontSize sets its size.
                Text("▣", color = Rose, fontSize = 28.sp)
                Column(Modifier.weight(1f).padding(horizontal = 14.dp)) {
                  Text("Εκτύπωση φωτογραφιών", fontSize = 23.sp,
                      fontFamily = FontFamily.Serif)
                  // At 12sp with no color, the hint sits below the 23sp serif title inside the
                  // weighted block.
                  Text("Επιλέξτε εικόνες, μέγεθος και αντίτυπα", fontSize = 12.sp)
                }
                Text("→", color = Burgundy)
              }
          }

  /**
   * Unlike portfolioHeadingItem, this one puts a small Rose caption above the shared Heading and
   * applies its own 20dp horizontal padding to both.
   */
  internal val portfolioPreviewHeadingItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              Column(Modifier.padding(horizontal = 20.dp)) {
                Text("ΑΠΟ ΤΗ ΣΤΙΓΜΗ ΣΤΗΝ ΑΝΑΜΝΗΣΗ", color = Rose, fontSize = 10.sp,
                    letterSpacing = 1.sp)
                Heading("Portfolio", "Ανακαλύψτε τις συλλογές μας.")
              }
          }

  internal val allCollectionsButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Όλες οι συλλογές →")
          }

  internal val appointmentButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Ζητήστε ραντεβού")
          }

  /**
   * This calls Heading directly and adds no padding of its own around it.
   */
  internal val portfolioHeadingItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              Heading("Portfolio",
                "Πραγματικές ιστορίες από το Aster Studio.")
          }

  internal val videoBooth360Item:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // At 80sp, this is the largest text in the object, and it forms a list item on its
              // own.
              Text("360°", color = Burgundy, fontSize = 80.sp,
                  fontFamily = FontFamily.Serif)
          }

  internal val videoBoothHeadingItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              Heading("Video Booth", "Μια ξεχωριστή εμπειρία για γάμους, parties και εκδηλώσεις.")
          }

  internal val videoBoothInfoItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // No size or color is given, so the long paragraph uses the default text style and
              // wraps to the item width.
              Text("Πείτε μας την ημερομηνία, τον χώρο και όσα σχεδιάζετε. Θα συζητήσουμε μαζί τη διαθεσιμότητα και την προσφορά για την εκδήλωσή σας.")
          }

  internal val availabilityButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Ζητήστε διαθεσιμότητα & προσφορά")
          }

  internal val bookingNoteItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // This uses the same 12sp size as draftInfoItem, which sets both apart as small
              // notes.
              Text("Η κράτηση επιβεβαιώνεται μετά από επικοινωνία με την επιχείρηση.",
                  fontSize = 12.sp)
          }

  internal val requestHeadingItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              Heading("Η δική σας στιγμή",
                "Ζητήστε ημερομηνία, ραντεβού ή προσφορά.")
          }

  /**
   * The asterisk only appears in the label text. Nothing in this lambda enforces that the field is
   * required.
   */
  internal val nameLabel:
      @Composable
      () -> Unit =
          @Composable {
              Text("Ονοματεπώνυμο *")
          }

  /**
   * This label carries the same trailing asterisk as nameLabel, and the same point about
   * enforcement applies.
   */
  internal val contactLabel:
      @Composable
      () -> Unit =
          @Composable {
              Text("Τηλέφωνο ή email *")
          }

  internal val locationLabel:
      @Composable
      () -> Unit =
          @Composable {
              Text("Τοποθεσία / χώρος")
          }

  internal val budgetLabel:
      @Composable
      () -> Unit =
          @Composable {
              // This field is marked as optional in the label text, with no asterisk.
              Text("Ενδεικτικό budget (προαιρετικό)")
          }

  internal val notesLabel:
      @Composable
      () -> Unit =
          @Composable {
              Text("Τι έχετε στο μυαλό σας;")
          }

  internal val whatsAppRequestButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Συνέχεια στο WhatsApp")
          }

  internal val emailRequestButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Συνέχεια στο email")
          }

  /**
   * The note describes where the draft is kept and how it is sent. This lambda only shows text and
   * does not store or send anything.
   */
  internal val draftInfoItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              Text("Το πρόχειρο αποθηκεύεται σε αυτή τη συσκευή. Θα ελέγξετε και θα στείλετε το μήνυμα στην εφαρμογή που θα ανοίξει. Δεν έχει γίνει κράτηση ή αυτόματη αποστολή.",
                  fontSize = 12.sp)
          }

  internal val clearDraftButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Διαγραφή πρόχειρου")
          }

  internal val contactHeadingItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // The explicit newline splits the subtitle into two lines.
              Heading("Ας μιλήσουμε", "Aster Studio\nΟδός Παραδείγματος 12, Πόλη")
          }

  internal val callButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Καλέστε: 690 000 0000")
          }

  internal val whatsAppButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("WhatsApp")
          }

  internal val emailButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Email")
          }

  internal val siteButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Επισκεφθείτε το site")
          }

  internal val privacyButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Πολιτική απορρήτου")
          }

  /**
   * This is a lazy list item rather than a button slot, so it shows as a row of the list.
   */
  internal val openFailedItem:
      @Composable
      LazyItemScope.() -> Unit =
          @Composable {
              // The error color comes from MaterialTheme.colorScheme at composition time, so it
              // follows whichever theme is in effect.
              Text("Δεν ήταν δυνατό να ανοίξει η εφαρμογή. Καλέστε στο 690 000 0000.",
                  color = MaterialTheme.colorScheme.error)
          }

  /**
   * The leading angle character is part of the label string, not an icon.
   */
  internal val portfolioBackButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("‹ Portfolio")
          }

  internal val retryButtonText:
      @Composable
      RowScope.() -> Unit =
          @Composable {
              Text("Δοκιμή ξανά")
          }
}
