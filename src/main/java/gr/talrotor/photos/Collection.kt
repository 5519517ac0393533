/*
 * Immutable record of three strings and a nullable image integer.
 */
package gr.talrotor.photos

internal data class Collection(
    val title: String,
    val subtitle: String,
    val page: String,
    val image: Int?,
)
