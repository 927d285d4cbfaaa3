package uk.co.zalridex.compose.mockups.plugin

import org.jetbrains.skia.Rect
import uk.co.zalridex.compose.mockups.annotations.Orientation

/**
 * A device a mockup can be taken on. Width and height are the whole image in the default
 * orientation, in frame pixels.
 */
enum class Device(
    val width: Int,
    val height: Int,
    val density: Float,
    val defaultOrientation: Orientation,
    val allowedOrientations: List<Orientation>,
    val frame: Frame?,
) {
    PHONE(
        width = 270,
        height = 540,
        density = 2f,
        defaultOrientation = Orientation.PORTRAIT,
        allowedOrientations = listOf(Orientation.PORTRAIT, Orientation.LANDSCAPE),
        frame = Frame(
            framePath = "phone_frame",
            maskPath = "phone_mask",
            contentWidth = 240,
            contentHeight = 480,
            offsetX = 15f,
            offsetY = 30f,
            // A status-bar strip at the top and a smaller one at the bottom.
            innerPadding = Rect(0f, 48f, 0f, 24f),
        ),
    ),
    DESKTOP(
        width = 400,
        height = 300,
        density = 1f,
        defaultOrientation = Orientation.LANDSCAPE,
        allowedOrientations = listOf(Orientation.LANDSCAPE),
        frame = null,
    ),
}

/**
 * A device frame: the frame and mask images under /img, the screen's size and offset within the
 * frame, and the insets the screen's content is padded by, in frame pixels.
 */
class Frame(
    val framePath: String,
    val maskPath: String?,
    val contentWidth: Int,
    val contentHeight: Int,
    val offsetX: Float,
    val offsetY: Float,
    val innerPadding: Rect,
)
