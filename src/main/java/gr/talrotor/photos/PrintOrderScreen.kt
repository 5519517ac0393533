/*
 * Builds the print-order screen. The user picks images, sets a size and quantity for each, fills
 * in contact and pickup or delivery details, and then sends the order. The cart is a
 * SnapshotStateList of PrintPhoto that the UI renders, and every change writes it back as JSON to
 * the print_cart_v1 preferences. Name and phone go to print_customer. On entry the cart is rebuilt
 * from that JSON, keeping only photos whose read permission is still held. Sending checks the
 * fields, freezes a copy of the cart, sets isSubmitting (which locks edits) and hands off to
 * submitPrintOrder, which reports back through callbacks. The helper lambdas at the end make the
 * same cart edits for a separately drawn photo card.
 */
package gr.talrotor.photos

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * This caps both the picker's selection count and the cart length. It also limits how many stored
 * entries are read back on restore.
 */
private const val MAX_PHOTOS = 100

/**
 * The increase button disables at this value, and restore coerces stored quantities into
 * 1..MAX_QUANTITY.
 */
internal const val MAX_QUANTITY = 999

/**
 * Prices are in cents. The insertion order sets the order of the size menu and the cost breakdown.
 * The keys are also the only sizes accepted when restoring the cart.
 */
internal val printPrices = linkedMapOf("10x15" to 200L, "13x18" to 200L, "15x21" to 500L, "20x25" to 600L, "21x30" to 800L)

/**
 * Throws if quantity is outside 1..MAX_QUANTITY or size is not a key of printPrices. For example,
 * "15x21" with quantity 3 gives 500 × 3 = 1500 cents.
 */
fun lineTotalCents(size: String, quantity: Int): Long { require(quantity in 1..MAX_QUANTITY); return printPrices.getValue(size)*quantity }

/**
 * Scales the cent count by two decimal places before formatting in the el-GR currency format, so
 * 1500 becomes 15.00.
 */
internal fun money(cents: Long): String = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("el-GR")).format(BigDecimal.valueOf(cents, 2))

/**
 * Each entry keeps only uri, size and quantity, and these are the keys the restore reads back. The
 * URI is stored as its string form and parsed back with Uri.parse.
 */
private fun savePhotos(list: SnapshotStateList<PrintPhoto>, preferences: SharedPreferences) {
  // Rewrites the whole cart as one JSON array on every change. apply() writes asynchronously.
  preferences.edit().putString("photos", JSONArray().also { array -> list.forEach { array.put(JSONObject().put("uri", it.uri.toString()).put("size", it.size).put("quantity", it.quantity)) } }.toString()).apply()
}

// Changes to the cart are ignored while an order is being sent.
private fun updatePhoto(list: SnapshotStateList<PrintPhoto>, isSubmitting: Boolean, preferences: SharedPreferences, uri: Uri, transform: (PrintPhoto) -> PrintPhoto) { if (isSubmitting) return; val i=list.indexOfFirst { it.uri==uri }; if (i>=0) { list[i]=transform(list[i]); savePhotos(list, preferences) } }

/**
 * initiallyShowOrders only seeds showOrders, which is saveable. After recreation, the saved value
 * wins over the argument.
 */
@Composable
fun PrintOrderScreen(onHome: () -> Unit = {}, initiallyShowOrders: Boolean = false) {
  val context = LocalContext.current
  val contentResolver = context.contentResolver
  // This scope is tied to the composition, so the submit coroutine launched from it is cancelled
  // if the screen leaves composition.
  val scope = rememberCoroutineScope()
  // Name and phone live in a separate preferences file from the cart. They are written on every
  // keystroke, after being truncated to 100 and 30 characters.
  val preferences = remember { context.getSharedPreferences("print_customer", Context.MODE_PRIVATE) }
  // Name and phone start from their stored values, with an empty string when none is stored. Mode
  // starts as pickup, and the radio buttons only ever set it to pickup or delivery.
  var name by rememberSaveable { mutableStateOf(preferences.getString("name", "").orEmpty()) }; var phone by rememberSaveable { mutableStateOf(preferences.getString("phone", "").orEmpty()) }; var mode by rememberSaveable { mutableStateOf("pickup") }
  // These delivery fields and the consent flag are never written to preferences, unlike name and
  // phone.
  var address by rememberSaveable { mutableStateOf("") }; var city by rememberSaveable { mutableStateOf("") }; var notes by rememberSaveable { mutableStateOf("") }; var agreed by rememberSaveable { mutableStateOf(false) }
  // isSubmitting and errorMessage use remember, not rememberSaveable, so they are not restored
  // after the activity is recreated.
  var isSubmitting by remember { mutableStateOf(false) }; var errorMessage by remember { mutableStateOf<String?>(null) }; var showOrders by rememberSaveable { mutableStateOf(initiallyShowOrders) }
  // The permission result is ignored. The launcher is only passed on to submitPrintOrder.
  val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
  // The restore below reads this file. For example, take stored entries A, A and B, where read
  // permission is held only for A. The cart becomes just A. If A's size is not a printPrices key,
  // it is replaced by 10x15, and a stored quantity of 0 is raised to 1. With three entries stored
  // and one restored, the warning shows.
  val cartPreferences = remember(context) { context.getSharedPreferences("print_cart_v1", Context.MODE_PRIVATE) }
  // Restores only photos whose read permission is still held.
  val list = remember(cartPreferences) { mutableStateListOf<PrintPhoto>().also { restored -> val array=runCatching{JSONArray(cartPreferences.getString("photos","[]")?:"[]")}.getOrElse{JSONArray()}; val permitted=contentResolver.persistedUriPermissions.filter{it.isReadPermission}.map{it.uri.toString()}.toSet(); for (i in 0 until minOf(array.length(),MAX_PHOTOS)) { val obj=array.optJSONObject(i)?:continue; val uriString=obj.optString("uri"); if (uriString in permitted && restored.none{it.uri.toString()==uriString}) { val size=obj.optString("size","10x15").takeIf(printPrices::containsKey)?:"10x15"; val quantity=obj.optInt("quantity",1).coerceIn(1,MAX_QUANTITY); restored.add(PrintPhoto(uri=Uri.parse(uriString),size=size,quantity=quantity)) } } } }
  // The stored entry count is compared with the restored list, so any entry dropped for a lost
  // permission, a duplicate URI or the MAX_PHOTOS cap shows the warning. If the stored JSON cannot
  // be parsed, the count becomes -1, so the warning always shows. An empty cart with "[]" stored
  // shows none.
  var photoWarning by remember { mutableStateOf(if (runCatching{JSONArray(cartPreferences.getString("photos","[]")?:"[]").length()}.getOrDefault(-1)!=list.size) "Κάποιες αποθηκευμένες εγγραφές δεν ανακτήθηκαν. Επιλέξτε ξανά τις φωτογραφίες που λείπουν." else null) }; var showPriceDialog by remember { mutableStateOf(false) }
  // A URI already in the cart is skipped silently and is not counted. Only photos over the cap, or
  // whose read permission cannot be persisted, count as skipped. The cart is saved even when
  // nothing was added, and the warning is cleared when nothing was skipped.
  val multi = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_PHOTOS)) { uris -> var skipped=0; uris.distinct().forEach { uri -> if (list.any{it.uri==uri}) return@forEach; if (list.size<MAX_PHOTOS && runCatching{contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)}.isSuccess) list.add(PrintPhoto(uri)) else skipped++ }; savePhotos(list, cartPreferences); photoWarning=if(skipped>0)"$skipped φωτογραφίες δεν προστέθηκαν (όριο ή πρόσβαση). Επιλέξτε ξανά." else null }
  // total is in cents, and count sums quantities rather than photos. Adding stops at MAX_PHOTOS or
  // while sending.
  val total = list.sumOf { lineTotalCents(it.size, it.quantity) }; val count = list.sumOf { it.quantity }; val canAdd = list.size<MAX_PHOTOS && !isSubmitting
  Scaffold(topBar={Surface(color=MaterialTheme.colorScheme.primary){Row(Modifier.fillMaxWidth().padding(8.dp),verticalAlignment=Alignment.CenterVertically){TextButton(onClick=onHome){Text("← Αρχική",color=MaterialTheme.colorScheme.onPrimary)};Text("Εκτυπώσεις",color=MaterialTheme.colorScheme.onPrimary,fontWeight=FontWeight.Bold)}}}) { pad ->
 Column(Modifier.fillMaxSize().padding(pad).padding(horizontal=16.dp),verticalArrangement=Arrangement.Top){
   Text("Παραγγελία εκτυπώσεων",style=MaterialTheme.typography.headlineSmall)
   // A failure to launch the picker becomes a warning instead of a crash.
   Button(onClick={runCatching{multi.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))}.onFailure{photoWarning="Δεν ήταν δυνατό να ανοίξει η επιλογή φωτογραφιών."}},modifier=Modifier.fillMaxWidth(),enabled=canAdd){Text("Επιλογή φωτογραφιών (${list.size}/$MAX_PHOTOS)")};photoWarning?.let{Text(it,color=MaterialTheme.colorScheme.error)}
   // weight(1f) gives the list all the height left over after the heading, the picker button and
   // the fixed footer below.
   LazyColumn(Modifier.weight(1f),verticalArrangement=Arrangement.spacedBy(8.dp)){
    // done is read when this item composes, so all form controls disable together while
    // isSubmitting is true. Name and phone are truncated before they are stored, so pasted text
    // cannot go past 100 or 30 characters.
    item{Column(verticalArrangement=Arrangement.spacedBy(8.dp)){val done=isSubmitting;OutlinedTextField(name,{name=it.take(100); preferences.edit().putString("name",name).apply()},Modifier.fillMaxWidth().testTag("print-name"),enabled=!done,label={Text("Ονοματεπώνυμο")},singleLine=true);OutlinedTextField(phone,{phone=it.take(30); preferences.edit().putString("phone",phone).apply()},Modifier.fillMaxWidth().testTag("print-phone"),enabled=!done,label={Text("Κινητό τηλέφωνο")},keyboardOptions=KeyboardOptions(keyboardType=KeyboardType.Phone),singleLine=true);Text("Τρόπος παραλαβής",style=MaterialTheme.typography.titleMedium)
     Row(verticalAlignment=Alignment.CenterVertically){RadioButton(mode=="pickup",{mode="pickup"},enabled=!done);Text("Παραλαβή από το κατάστημα")}
     // The delivery fields show only in delivery mode. Their values are kept when the user
     // switches back to pickup.
     Row(verticalAlignment=Alignment.CenterVertically){RadioButton(mode=="delivery",{mode="delivery"},enabled=!done);Text("Delivery στον χώρο μου")};if(mode=="delivery"){Text("Η χρέωση παράδοσης επιβεβαιώνεται από το κατάστημα.");OutlinedTextField(address,{address=it.take(200)},Modifier.fillMaxWidth(),enabled=!done,label={Text("Οδός και αριθμός")});OutlinedTextField(city,{city=it.take(100)},Modifier.fillMaxWidth(),enabled=!done,label={Text("Περιοχή")});OutlinedTextField(notes,{notes=it.take(300)},Modifier.fillMaxWidth(),enabled=!done,label={Text("Σημειώσεις")})}
     // The privacy link opens in whichever app handles ACTION_VIEW. If none can, runCatching
     // swallows the error and nothing is shown.
     Row(verticalAlignment=Alignment.CenterVertically){Checkbox(agreed,{agreed=it},enabled=!done);Text("Συμφωνώ να αποσταλούν οι φωτογραφίες και τα στοιχεία μου στο Studio Lumen για την παραγγελία εκτυπώσεων.",style=MaterialTheme.typography.bodySmall)};TextButton({runCatching{context.startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("https://photo-studio.example/privacy.html")))}}){Text("Πολιτική απορρήτου")}
    }}
    // The empty note is a lazy item of its own, shown in place of the photo cards.
    if(list.isEmpty())item{Text("Δεν έχουν επιλεγεί φωτογραφίες.")}
    // Items are keyed by URI string, which relies on the cart never holding the same URI twice.
    // Both the restore and the picker enforce this.
    items(list,key={it.uri.toString()}){photo->var expanded by remember{mutableStateOf(false)};Card(Modifier.fillMaxWidth()){Column(Modifier.padding(8.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){Text("Φωτογραφία ${list.indexOf(photo)+1}")
     // Each menu choice closes the menu first and then changes the size through updatePhoto, which
     // also saves the cart. The menu lists printPrices in map order.
     Box{TextButton(enabled=!isSubmitting,onClick={expanded=true}){Text("${photo.size}: ${money(printPrices.getValue(photo.size))}")};DropdownMenu(expanded=expanded,onDismissRequest={expanded=false}){printPrices.forEach{(size,price)->DropdownMenuItem(text={Text("$size: ${money(price)}")},onClick={expanded=false;updatePhoto(list,isSubmitting,cartPreferences,photo.uri){it.copy(size=size)}})}}}
     // The decrement and increment buttons keep quantity within 1..MAX_QUANTITY, which
     // lineTotalCents requires. Removing a photo releases its persisted permission first. A failed
     // release does not stop the removal, and the warning is cleared.
     Row(verticalAlignment=Alignment.CenterVertically){IconButton(enabled=photo.quantity>1&&!isSubmitting,onClick={updatePhoto(list,isSubmitting,cartPreferences,photo.uri){it.copy(quantity=it.quantity-1)}}){Text("−")};Text(photo.quantity.toString());IconButton(enabled=photo.quantity<MAX_QUANTITY&&!isSubmitting,onClick={updatePhoto(list,isSubmitting,cartPreferences,photo.uri){it.copy(quantity=it.quantity+1)}}){Text("+")};TextButton(enabled=!isSubmitting,onClick={runCatching{contentResolver.releasePersistableUriPermission(photo.uri,Intent.FLAG_GRANT_READ_URI_PERMISSION)}; list.remove(photo); savePhotos(list, cartPreferences); photoWarning=null}){Text("Κατάργηση")}}
     // The line total is recomputed from size and quantity on each composition. For example, 13x18
     // at quantity 2 shows 2 × 200 = 400 cents.
     Text(money(lineTotalCents(photo.size,photo.quantity)))
 }}}}
    // With one 10x15 photo at quantity 3 and one 21x30 at quantity 1, this reads 4 prints and a
    // total of 600 + 800 = 1400 cents.
    HorizontalDivider();Text("$count εκτυπώσεις · Σύνολο: ${money(total)}",style=MaterialTheme.typography.titleMedium,modifier=Modifier.padding(vertical=8.dp))
    // The breakdown only needs a non-empty cart, so it stays available during a send.
    Button({showPriceDialog=true},Modifier.fillMaxWidth(),enabled=list.isNotEmpty()){Text("Προβολή αναλυτικού κόστους")}
    // A failed check below replaces this message. The passing branch leaves it as it is, so
    // submitPrintOrder's callback is the only other writer.
    errorMessage?.let{Text(it,style=MaterialTheme.typography.bodySmall)}
    // Checks run in order, and only the first failure is shown. When all pass, the cart is copied
    // before isSubmitting is set, so the order sent is fixed at that moment.
    Button({val normalized=name.trim();when{normalized.length<3->errorMessage="Συμπληρώστε ονοματεπώνυμο."
      // Only the name is trimmed before its check, so two letters padded with spaces still fail.
      // The phone goes to validMobile exactly as typed.
      !validMobile(phone)->errorMessage="Συμπληρώστε έγκυρο κινητό τηλέφωνο."
    // The delivery checks use isBlank, so an address of only spaces fails. In pickup mode both
    // checks are skipped.
    mode=="delivery"&&address.isBlank()->errorMessage="Συμπληρώστε οδό και αριθμό παράδοσης."
    mode=="delivery"&&city.isBlank()->errorMessage="Συμπληρώστε περιοχή παράδοσης."
    // Consent is checked last, so its message shows only once every field passes.
    !agreed->errorMessage="Χρειάζεται συμφωνία για την αποστολή φωτογραφιών και στοιχείων."
    else->{val snapshot=list.toList();isSubmitting=true;scope.launch{submitPrintOrder(context,snapshot,launcher,name,phone,mode,address,city,notes,{errorMessage=it},{isSubmitting=it})}}}},Modifier.fillMaxWidth().testTag("send-print-order"),enabled=list.isNotEmpty()&&!isSubmitting){Text(if(isSubmitting)"Αποστολή…" else "Αποστολή παραγγελίας")}
    // Opening the orders list is blocked while sending, like the other controls that change state.
    TextButton({showOrders=true},Modifier.fillMaxWidth(),enabled=!isSubmitting){Text("Οι παραγγελίες μου")}
    // The size limit is stated in this text only. Nothing on this screen checks file sizes.
    Text("Τιμές εκτυπώσεων · Έως 25 MB ανά φωτογραφία.",style=MaterialTheme.typography.bodySmall,modifier=Modifier.padding(bottom=8.dp))
   }
 }
 // The trailing lambda sets showOrders back to false, which removes the dialog on the next
 // composition.
 if(showOrders)OrdersDialog{showOrders=false}
 // Quantities are grouped by size, and sizes with a zero count are omitted. For example, 4 prints
 // of "10x15" show 4 × 200 = 800 cents.
 if(showPriceDialog)AlertDialog(onDismissRequest={showPriceDialog=false},confirmButton={TextButton(onClick={showPriceDialog=false}){Text("Κλείσιμο")}},title={Text("Αναλυτικό κόστος")},text={Column{printPrices.forEach{(size,unit)->val count=list.filter{it.size==size}.sumOf{it.quantity}; if(count>0)Text("$size: $count × ${money(unit)} = ${money(count*unit)}")};Text("Σύνολο: ${money(total)}",fontWeight=FontWeight.Bold);Text("Δεν έχει αποσταλεί παραγγελία.")}})
}

// The parts of a photo's card that PrintOrderItemContent draws: they do what the card above does.
internal fun photoActionLabel(photo: PrintPhoto) = "${photo.size}: ${money(printPrices.getValue(photo.size))}"

/**
 * This is the same size menu as on the card above. expanded and sending come in as MutableState so
 * a card drawn elsewhere can share them. sending is read at click time, not at composition.
 */
@Composable
internal fun photoMenuItems(photos: SnapshotStateList<PrintPhoto>, preferences: SharedPreferences, photo: PrintPhoto, sending: MutableState<Boolean>, expanded: MutableState<Boolean>) {
  printPrices.forEach{(size,price)->DropdownMenuItem(text={Text("$size: ${money(price)}")},onClick={expanded.value=false;updatePhoto(photos,sending.value,preferences,photo.uri){it.copy(size=size)}})}
}

// Opens the photo in a viewer; when none can, the message says so.
internal fun printOrderPhotoAction(context: Context, photo: PrintPhoto, message: MutableState<String>): () -> Unit = {
  runCatching{context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(photo.uri,"image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))}.onFailure{message.value="Δεν ήταν δυνατό να ανοίξει η φωτογραφία."}
}

/**
 * sending is read when the lambda runs, so a lambda built before a send does nothing once sending
 * turns true.
 */
internal fun printOrderDecreaseAction(photo: PrintPhoto, photos: SnapshotStateList<PrintPhoto>, sending: MutableState<Boolean>, preferences: SharedPreferences): () -> Unit = { updatePhoto(photos,sending.value,preferences,photo.uri){it.copy(quantity=it.quantity-1)} }

/**
 * updatePhoto finds the entry again by URI and adds one to its current quantity, so a stale photo
 * object still updates the right entry.
 */
internal fun printOrderIncreaseAction(photo: PrintPhoto, photos: SnapshotStateList<PrintPhoto>, sending: MutableState<Boolean>, preferences: SharedPreferences): () -> Unit = { updatePhoto(photos,sending.value,preferences,photo.uri){it.copy(quantity=it.quantity+1)} }

/**
 * The persisted read permission is released first, and a failure there is ignored. The cart is
 * then saved in full.
 */
internal fun printOrderRemoveAction(photos: SnapshotStateList<PrintPhoto>, photo: PrintPhoto, preferences: SharedPreferences, resolver: ContentResolver): () -> Unit = {
  runCatching{resolver.releasePersistableUriPermission(photo.uri,Intent.FLAG_GRANT_READ_URI_PERMISSION)}; photos.remove(photo); savePhotos(photos, preferences)
}
