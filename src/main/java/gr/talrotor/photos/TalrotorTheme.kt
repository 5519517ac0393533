/*
 * Defines the app's five brand colours and wraps content in a light Material 3 scheme built from
 * them. Text is white on the burgundy primary and the rose secondary, and ink on the cream
 * background and surfaces.
 */
package gr.talrotor.photos

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Rose = Color(0xFFB76E79)
val Ink = Color(0xFF2B2A2E)
val Cream = Color(0xFFFAF6F0)
val Sand = Color(0xFFD9C3A5)
val Burgundy = Color(0xFF7A1F3D)

@Composable
fun TalrotorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Burgundy, onPrimary = Color.White, secondary = Rose, onSecondary = Color.White,
            background = Cream, onBackground = Ink, surface = Cream, onSurface = Ink,
        ),
        content = content,
    )
}
