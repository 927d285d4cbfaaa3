/*
 * Names the two orientations a mockup can be taken in.
 */
package uk.co.zalridex.compose.mockups.annotations

enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
}
