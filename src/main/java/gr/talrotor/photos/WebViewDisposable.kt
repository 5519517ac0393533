package gr.talrotor.photos

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

/**
 * Stops and destroys [web] when the effect leaves the composition.
 */
class WebViewDisposable(private val web: WebView) : DisposableEffectResult {
    override fun dispose() {
        web.stopLoading() // Stop the webview from loading remaining data in the background.
        // Destroy comes after stopLoading; the WebView must not be used afterwards.
        web.destroy()
    }
}
