/*
 * Renders a composable off screen into a Skia raster surface at a fixed pixel size, encodes the
 * snapshot and writes it to a file, creating parent folders first. The device overload sizes the
 * scene to the frame's content area and passes the frame's inner padding to the content as dp. It
 * then pastes the snapshot into a larger canvas and draws an optional mask and the frame image,
 * loaded by getImageBytes, on top. Content must be set before render, and each scene is closed
 * once its file is written.
 */
package uk.co.zalridex.compose.mockups.plugin

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import java.io.File
import org.jetbrains.skia.BlendMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import uk.co.zalridex.compose.mockups.annotations.Orientation

/**
 * Takes a screenshot of the composable provided, at the given size. Can take a screenshot with a specific Density, which will affect the application of dp units.
 */
fun takeScreenshot(
    path: String,
    width: Int,
    height: Int,
    density: Float = 1f,
    content: @Composable () -> Unit,
) {
    // The size is in pixels; the density only changes how dp values in the content turn into those
    // pixels.
    val scene =
        CanvasLayersComposeScene(
            density = Density(density),
            size = IntSize(width, height),
        )

    scene.setContent(content)

    // capture image
    val imageSurface = Surface.makeRasterN32Premul(width, height)
    val canvas = imageSurface.canvas.asComposeCanvas()
    // The current nanoTime is passed as the frame time, so a single frame is drawn.
    scene.render(canvas, System.nanoTime())
    val image = imageSurface.makeImageSnapshot()
    val data = image.encodeToData() ?: error("Failed to encode image")

    // parentFile is null for a bare file name, so mkdirs is skipped and the file lands in the
    // working directory.
    File(path).also { it.parentFile?.mkdirs() }.writeBytes(data.bytes)

    scene.close()
}

/**
 * Takes a screenshot of the provided composable, at the given orientation.
 */
suspend fun takeScreenshot(
    path: String,
    device: Device,
    orientation: Orientation,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Throws RuntimeException before any scene is built if the device does not list the
    // orientation.
    if (!device.allowedOrientations.contains(orientation))
        throw RuntimeException("This device ($device) does not support this orientation ($orientation)")

    // Rotation means swapping axes: a 1080x2400 device asked for its non-default orientation gives
    // a 2400x1080 output.
    val shouldRotate = device.defaultOrientation != orientation
    val width = if (!shouldRotate)
        device.width else
        device.height
    val height = if (!shouldRotate)
        device.height else
        device.width

    // Falls back to the whole device size when there is no frame; when rotating, the frame's
    // content height becomes the width.
    val contentWidth = if (!shouldRotate)
        device.frame?.contentWidth ?: device.width else
        device.frame?.contentHeight ?: device.height

    val contentHeight = if (!shouldRotate)
        device.frame?.contentHeight ?: device.height else
        device.frame?.contentWidth ?: device.width

    val scene =
        CanvasLayersComposeScene(
            density = Density(density = device.density),
            size = IntSize(contentWidth, contentHeight),
        )

    scene.setContent {
        val innerPadding = device.frame?.innerPadding ?: Rect(0f, 0f, 0f, 0f)
        val density = device.density

        // Pixel padding is divided by density to get dp. On rotation each side moves one place: a
        // left inset of 30 at density 3 becomes 10 dp of top padding.
        val padding =
            if (shouldRotate) {
                PaddingValues(
                    start = Dp(innerPadding.bottom / density),
                    top = Dp(innerPadding.left / density),
                    end = Dp(innerPadding.top / density),
                    bottom = Dp(innerPadding.right / density),
                )
            } else {
                PaddingValues(
                    start = Dp(innerPadding.left / density),
                    top = Dp(innerPadding.top / density),
                    end = Dp(innerPadding.right / density),
                    bottom = Dp(innerPadding.bottom / density),
                )
            }

        content(padding)
    }

    // capture image
    val imageSurface = Surface.makeRasterN32Premul(contentWidth, contentHeight)
    val canvas = imageSurface.canvas.asComposeCanvas()

    scene.render(canvas, System.nanoTime())

    val result = Surface.makeRasterN32Premul(width, height)
    val resultCanvas = result.canvas
    val image = imageSurface.makeImageSnapshot()

    // The screenshot is drawn before the rotation is applied, because the scene was already laid
    // out at the swapped content size; its offset is mapped the way the rotation maps the frame.
    val offsetX = device.frame?.offsetX ?: 0f
    val offsetY = device.frame?.offsetY ?: 0f
    // Example: width 2400, offsetY 100, contentWidth 2200 gives x = 100, and y is offsetX.
    resultCanvas.drawImage(
        image,
        if (shouldRotate) width - offsetY - contentWidth else offsetX,
        if (shouldRotate) offsetX else offsetY,
    )

    // handle rotation and frame
    resultCanvas.save()

    // Translate then rotate maps a frame point (x, y) to (width - y, x), so frame images drawn in
    // default-orientation coordinates fill the rotated output.
    if (shouldRotate) {
        resultCanvas.translate(dx = width.toFloat(), dy = 0f)
        resultCanvas.rotate(deg = 90f)
    }

    if (device.frame != null) {
        if (device.frame.maskPath != null) {
            val maskBytes = getImageBytes(device.frame.maskPath)
            val maskImage = Image.makeFromEncoded(maskBytes)
            val paint =
                Paint().apply {
                    // DST_IN keeps the screenshot only where the mask is opaque. The mask is drawn
                    // before the frame, so the frame itself is not masked.
                    blendMode = BlendMode.DST_IN
                    isAntiAlias = true
                }
            resultCanvas.drawImage(maskImage, 0f, 0f, paint)
        }

        val frameBytes = getImageBytes(device.frame.framePath)
        val frameImage = Image.makeFromEncoded(frameBytes)
        resultCanvas.drawImage(frameImage, 0f, 0f)
    }

    resultCanvas.restore()

    val resultImage = result.makeImageSnapshot()
    val resultData = resultImage.encodeToData() ?: error("Failed to encode image")
    File(path).also { it.parentFile?.mkdirs() }.writeBytes(resultData.bytes)

    scene.close()
}

private fun getImageBytes(fileName: String): ByteArray {
    // Looks up /img/<name>.png on the plugin's classpath; a missing resource throws
    // IllegalStateException.
    val resource = ComposeMockupsPlugin::class.java.getResource("/img/$fileName.png")
    return resource?.readBytes() ?: error("Image not found")
}
