/*
 * Builds the app's single Compose tree: a home screen, a portfolio of collections, a video-booth
 * page, a service-request form and an in-app web page for each collection, while the print screen
 * is handed over whole to PrintOrderScreen. Navigation is a saveable string that is read on every
 * recomposition, and BackHandler steps the user back through it. The request form's service and
 * fields are written to the service_request_draft preferences on every change, so a draft survives
 * restarts. Sending builds a ServiceRequest, validates it against today's date, and only then
 * hands its message to another app through an Intent. An Intent that no app can open sets a flag,
 * and that flag shows a notice.
 */
package gr.talrotor.photos

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import java.time.LocalDate
import gr.talrotor.photos.ComposableSingletonsTalrotorAppKt as Fixed

// The screens' fixed composable lambdas live in ComposableSingletonsTalrotorAppKt.

internal val studioEvents = listOf("Γάμος", "Βάπτιση", "Αρραβώνας", "Πάρτι & γενέθλια", "Εταιρική εκδήλωση")
/**
 * Offered as the last request option, after studioEvents, and set as the service when the booth
 * screen's button is tapped.
 */
internal const val VIDEO_BOOTH = "360° Video Booth"

/**
 * Each entry gives a title, a subtitle, the page URL that CollectionPage loads, and an optional
 * drawable. Only the first entry has an image, so CollectionCard draws a picture for it alone.
 * Home previews the first two entries.
 */
internal val collections = listOf(
    Collection("Γάμοι", "Η μέρα σας, από την προετοιμασία ως το πάρτι", "https://photo-studio.example/weddings.html", R.drawable.site_hero),
    Collection("Βαπτίσεις", "Μικρές στιγμές, μεγάλη χαρά", "https://photo-studio.example/christenings.html", null),
    Collection("Πορτρέτα", "Στο στούντιο και στην πόλη", "https://photo-studio.example/portraits.html", null),
    Collection("Εκδηλώσεις", "Πάρτι, γιορτές και εταιρικά", "https://photo-studio.example/events.html", null),
)

/**
 * These are the targets of the home screen's contact buttons and of a request's send intents.
 * WHATSAPP gets a text query appended when it carries a request.
 */
private const val PHONE = "+306900000000"
private const val WHATSAPP = "https://wa.me/306900000000"
private const val EMAIL = "info@photo-studio.example"
private const val SITE = "https://photo-studio.example/"
private const val PRIVACY = "https://photo-studio.example/privacy.html"

/** The request form's fields, in their order; each is saved in the draft under its name. */
private val draftFields = listOf("name", "contact", "date", "location", "budget", "notes")

/**
 * Sets the selected service and writes it to the draft straight away. TalrotorApp reads the
 * "service" key back when it first composes. apply() writes in the background, but the UI reads
 * the in-memory state, so it updates at once.
 */
internal fun talrotorAppSelectService(draftPrefs: SharedPreferences, serviceState: MutableState<String>, service: String) {
    serviceState.value = service
    draftPrefs.edit().putString("service", service).apply()
}

/**
 * Starts a request for a given service, as the booth button does. It saves the service, switches
 * to the request form and closes the event dialog. The form's other fields keep their draft
 * values.
 */
internal fun talrotorAppRequest(
    draftPrefs: SharedPreferences,
    serviceState: MutableState<String>,
    screenState: MutableState<String>,
    eventDialogState: MutableState<Boolean>,
    title: String,
) {
    talrotorAppSelectService(draftPrefs, serviceState, title)
    screenState.value = "request"
    eventDialogState.value = false
}

/**
 * Root composable. showOrders only picks the first screen. Because the screen is held in
 * rememberSaveable, a configuration change keeps whatever screen the user has moved to since.
 */
@Composable
fun TalrotorApp(showOrders: Boolean) {
    val context = LocalContext.current
    // Opened once per composition. The same file holds the service and each field under its own
    // name, so the clear button wipes all of them together.
    val draftPrefs = remember { context.getSharedPreferences("service_request_draft", Context.MODE_PRIVATE) }
    // "orders" is the print screen opened with its orders dialog; "print" opens it plain.
    val screen = rememberSaveable { mutableStateOf(if (showOrders) "orders" else "home") }
    // Restored from the draft. When nothing is saved, the first studio event is preselected.
    val service = rememberSaveable { mutableStateOf(draftPrefs.getString("service", null) ?: studioEvents.first()) }
    val eventDialog = rememberSaveable { mutableStateOf(false) }
    // The URL shown by CollectionPage. It stays empty until a collection card sets it, and the
    // card sets it before the screen changes.
    var page by rememberSaveable { mutableStateOf("") }
    // Filled once from the preferences, with an empty string for every missing field. This keeps
    // every name in draftFields present, so the `!!` reads in sendRequest always find a value. The
    // map is not saveable, but the preferences rebuild it.
    val draft = remember { mutableStateMapOf<String, String>().apply { draftFields.forEach { put(it, draftPrefs.getString(it, "").orEmpty()) } } }
    // Holds the first fault from the last send attempt, or null. Each attempt overwrites it.
    var requestError by remember { mutableStateOf<String?>(null) }
    var openFailed by remember { mutableStateOf(false) }
    // An ISO date such as 2024-05-31, fixed at first composition. The form's example date and the
    // validation reference both use it, so the two always agree.
    val today = remember { LocalDate.now().toString() }
    // startActivity throws when no app can handle the Intent, and runCatching turns that into
    // openFailed = true. A later launch that succeeds resets the flag to false.
    val open: (Intent) -> Unit = { intent -> openFailed = runCatching { context.startActivity(intent) }.isFailure }
    // The home screen runs edge to edge; its blocks keep this margin.
    val gutter = Modifier.padding(horizontal = 20.dp)
    // The page is stored before the screen switches, so CollectionPage's first composition already
    // has its URL.
    val onCollection: (String) -> Unit = { page = it; screen.value = "collection" }
    // The message goes out only when the request is valid; otherwise its first fault shows.
    val sendRequest: ((String) -> Intent) -> Unit = { intentFor ->
        val request = ServiceRequest(service.value, draft["name"]!!, draft["contact"]!!, draft["date"]!!, draft["location"]!!, draft["budget"]!!, draft["notes"]!!)
        requestError = request.validation(today)
        if (requestError == null) open(intentFor(request.message()))
    }
    // Built here rather than fixed because its text includes today's date.
    val dateLabel: @Composable () -> Unit = { Text("Επιθυμητή ημερομηνία * (π.χ. $today)") }
    // Keyed by the names in draftFields, so each text field looks up its own label.
    val labels = mapOf("name" to Fixed.nameLabel, "contact" to Fixed.contactLabel, "date" to dateLabel,
        "location" to Fixed.locationLabel, "budget" to Fixed.budgetLabel, "notes" to Fixed.notesLabel)
    // Enabled on every screen except home. From collection, back goes to portfolio; from any other
    // screen it goes home. For example, home → portfolio → collection takes two backs to reach
    // home.
    BackHandler(screen.value != "home") { screen.value = if (screen.value == "collection") "portfolio" else "home" }

    // The print screen draws its own layout, so it replaces the scaffold entirely. "orders"
    // differs from "print" only in opening the orders dialog.
    if (screen.value == "print" || screen.value == "orders") {
        PrintOrderScreen(onHome = { screen.value = "home" }, initiallyShowOrders = screen.value == "orders")
        return
    }
    Scaffold(topBar = Fixed.headerBar) { pad ->
        if (screen.value == "collection") {
            CollectionPage(page, Modifier.padding(pad)) { screen.value = "portfolio" }
        // Each screen starts at its top.
        } else key(screen.value) { LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = if (screen.value == "home") PaddingValues(bottom = 24.dp) else PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            when (screen.value) {
                "portfolio" -> {
                    item(content = Fixed.portfolioHeadingItem)
                    // Each item gets a key and a content type built from the collections list, and
                    // the key lambda reads each collection's page URL.
                    items(collections.size, PortfolioItemKey({ (it as Collection).page }, collections), PortfolioItemContentType(PortfolioNoItemKey, collections)) { i ->
                        with(PortfolioCollectionItem(collections, onCollection)) { Content(i) }
                    }
                }
                "booth" -> {
                    item(content = Fixed.videoBooth360Item)
                    item(content = Fixed.videoBoothHeadingItem)
                    item(content = Fixed.videoBoothInfoItem)
                    // Preselects the booth as the service and opens the request form.
                    item { Button({ talrotorAppRequest(draftPrefs, service, screen, eventDialog, VIDEO_BOOTH) }, Modifier.fillMaxWidth(), content = Fixed.availabilityButtonText) }
                }
                "request" -> {
                    item(content = Fixed.requestHeadingItem)
                    item {
                        // Each radio button is checked by equality with service.value. A saved
                        // service that is not among the options leaves none checked.
                        val select = ServiceSelector(draftPrefs, service)
                        Column {
                            (studioEvents + VIDEO_BOOTH).forEach { option ->
                                Row(verticalAlignment = Alignment.CenterVertically) { RadioButton(service.value == option, { select(option) }); Text(option) }
                            }
                        }
                    }
                    // Every keystroke updates both the map and the preferences, so the draft is
                    // saved continuously. Only the notes field may span several lines.
                    items(draftFields) { key ->
                        OutlinedTextField(draft[key].orEmpty(), { draft[key] = it; draftPrefs.edit().putString(key, it).apply() }, Modifier.fillMaxWidth(), label = labels[key], singleLine = key != "notes")
                    }
                    // Appears only when the last send attempt failed validation.
                    requestError?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The message is URI-encoded into the text query of the chat link.
                            Button({ sendRequest { Intent(Intent.ACTION_VIEW, Uri.parse("$WHATSAPP?text=" + Uri.encode(it))) } }, Modifier.fillMaxWidth(), content = Fixed.whatsAppRequestButtonText)
                            // The service becomes the email's subject and the message becomes its
                            // body.
                            OutlinedButton({ sendRequest { Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$EMAIL")).putExtra(Intent.EXTRA_SUBJECT, service.value).putExtra(Intent.EXTRA_TEXT, it) } }, Modifier.fillMaxWidth(), content = Fixed.emailRequestButtonText)
                        }
                    }
                    if (openFailed) item(content = Fixed.openFailedItem)
                    item(content = Fixed.draftInfoItem)
                    // Clears every key in the draft preferences, including the saved service, but
                    // the selected service stays in memory. Fields are set to empty strings rather
                    // than removed, so sendRequest's `!!` reads still find them.
                    item { TextButton({ draftPrefs.edit().clear().apply(); draftFields.forEach { draft[it] = "" }; requestError = null }, content = Fixed.clearDraftButtonText) }
                    item(content = Fixed.bookingNoteItem)
                }
                else -> {
                    item(content = Fixed.heroItem)
                    item {
                        Column(gutter, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Opens the event dialog over home rather than changing the screen.
                            Card({ eventDialog.value = true }, Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Burgundy, Color.White), content = Fixed.eventCardContent)
                            Card({ screen.value = "booth" }, Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Sand, Ink), content = Fixed.videoBoothCardContent)
                            Card({ screen.value = "print" }, Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Color.White, Ink), content = Fixed.printCardContent)
                        }
                    }
                    item(content = Fixed.portfolioPreviewHeadingItem)
                    // Home previews only the first two collections. The portfolio button shows
                    // them all.
                    val preview = collections.take(2)
                    items(preview.size, HomeItemKey({ (it as Collection).page }, preview), HomeItemContentType(HomeNoItemKey, preview)) { i ->
                        with(HomeCollectionItem(preview, onCollection)) { Content(i) }
                    }
                    item {
                        Column(gutter) {
                            OutlinedButton({ screen.value = "portfolio" }, Modifier.fillMaxWidth(), content = Fixed.allCollectionsButtonText)
                            Button({ screen.value = "request" }, Modifier.fillMaxWidth(), content = Fixed.appointmentButtonText)
                        }
                    }
                    // The fixed item lambda is called with this item's scope so that it can sit
                    // inside the gutter box.
                    item { Box(gutter) { Fixed.contactHeadingItem(this@item) } }
                    item {
                        Column(gutter) {
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            OutlinedButton({ open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$PHONE"))) }, Modifier.fillMaxWidth(), content = Fixed.callButtonText)
                            OutlinedButton({ open(Intent(Intent.ACTION_VIEW, Uri.parse(WHATSAPP))) }, Modifier.fillMaxWidth(), content = Fixed.whatsAppButtonText)
                            OutlinedButton({ open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$EMAIL"))) }, Modifier.fillMaxWidth(), content = Fixed.emailButtonText)
                            OutlinedButton({ open(Intent(Intent.ACTION_VIEW, Uri.parse(SITE))) }, Modifier.fillMaxWidth(), content = Fixed.siteButtonText)
                            TextButton({ open(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY))) }, content = Fixed.privacyButtonText)
                        }
                    }
                    if (openFailed) item { Box(gutter) { Fixed.openFailedItem(this@item) } }
                }
            }
        } }
    }
    // Drawn after the scaffold, so it appears over whichever non-print screen is current. Each row
    // receives the service, draft, screen and dialog state.
    if (eventDialog.value) {
        AlertDialog(
            onDismissRequest = { eventDialog.value = false },
            confirmButton = { TextButton({ eventDialog.value = false }, content = Fixed.closeButtonText) },
            title = Fixed.eventDialogTitle,
            text = {
                LazyColumn {
                    // Each event string is its own item key; the key lambda asserts that it is not
                    // null.
                    items(studioEvents.size, TalrotorItemKey({ it!! }, studioEvents), TalrotorItemContentType(TalrotorNoItemKey, studioEvents)) { i ->
                        with(TalrotorTextItem(studioEvents, service, draftPrefs, screen, eventDialog)) { Content(i) }
                    }
                }
            },
        )
    }
}

/** A collection's page on the studio's site. */
@Composable
private fun CollectionPage(page: String, modifier: Modifier, onBack: () -> Unit) {
    val context = LocalContext.current
    var failed by remember { mutableStateOf(false) }
    // A new WebView is created for each page URL. remember keeps it across recompositions, so
    // loading starts only once, when the view is created.
    val web = remember(page) {
        WebView(context).apply {
            // With a WebViewClient set, the default link handling keeps navigation inside this
            // view instead of handing links to another app.
            webViewClient = object : WebViewClient() {
                // Called for errors of the page itself, not of its parts.
                @Suppress("OVERRIDE_DEPRECATION")
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    // Sets failed, which makes the retry button appear next to the back button.
                    failed = true
                }
            }
            loadUrl(page)
        }
    }
    // The effect is disposed when the page leaves composition or when a new WebView replaces this
    // one.
    DisposableEffect(web) { WebViewDisposable(web) }
    Column(modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onBack, content = Fixed.portfolioBackButtonText)
            // The button is hidden before the reload; a fresh error shows it again.
            if (failed) Button({ failed = false; web.reload() }, content = Fixed.retryButtonText)
        }
        // The factory returns the remembered view, so recomposition never builds a second one.
        AndroidView({ web }, Modifier.fillMaxSize())
    }
}

/**
 * A large serif title above a small subtitle.
 */
@Composable
fun Heading(title: String, subtitle: String) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(title, color = Ink, fontSize = 34.sp, fontFamily = FontFamily.Serif)
        Text(subtitle, fontSize = 13.sp)
    }
}

/** The collection's image when it has one, its title and subtitle. */
@Composable
internal fun CollectionCard(collection: Collection, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Card(onClick, modifier.fillMaxWidth(), colors = CardDefaults.cardColors(Color.White, Ink)) {
        // The image is cropped to a 160dp band across the card, and the title doubles as its
        // content description.
        collection.image?.let { Image(painterResource(it), collection.title, Modifier.fillMaxWidth().height(160.dp), contentScale = ContentScale.Crop) }
        Column(Modifier.padding(16.dp)) {
            Text(collection.title, fontSize = 22.sp, fontFamily = FontFamily.Serif)
            Text(collection.subtitle, fontSize = 12.sp)
        }
    }
}
