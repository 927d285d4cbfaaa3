/*
 * Checks takeScreenshot by writing PNGs to a temporary directory, reading them back with ImageIO
 * and sampling pixels. Screen paints the whole screen blue and the padded area green, so each
 * sampled pixel shows frame, inset, content or transparency (alpha 0), and the mockup expectations
 * follow PHONE's numbers.
 */
package uk.co.zalridex.compose.mockups.plugin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import uk.co.zalridex.compose.mockups.annotations.Orientation

/**
 * Opaque ARGB values: INSET is Color.Blue, SCREEN is Color.Green, and FRAME is what the frame
 * image is expected to show.
 */
private const val INSET = 0xFF0000FF.toInt()
private const val SCREEN = 0xFF00FF00.toInt()
private const val FRAME = 0xFF303030.toInt()

/** Fills the whole screen with the inset colour and the padded area with the screen colour. */
@Composable
private fun Screen(padding: PaddingValues) {
    Box(Modifier.fillMaxSize().drawBehind { drawRect(Color.Blue) }.padding(padding)) {
        Box(Modifier.fillMaxSize().drawBehind { drawRect(Color.Green) })
    }
}

class TakeScreenshotTest {
    private val dir = Files.createTempDirectory("mockups").toFile()

    /**
     * runBlocking is needed because the device overload of takeScreenshot suspends, while the
     * plain overload is called directly.
     */
    private fun mockup(orientation: Orientation) = File(dir, "phone.png").let { file ->
        runBlocking { takeScreenshot(file.path, Device.PHONE, orientation) { Screen(it) } }
        ImageIO.read(file)
    }

    @Test
    fun `plain screenshot sizes dp by density and creates folders`() {
        val file = File(dir, "a/b/plain.png")
        takeScreenshot(file.path, 100, 80, density = 2f) {
            Box(Modifier.size(20.dp).drawBehind { drawRect(Color.Blue) })
        }
        val image = ImageIO.read(file)
        // 20.dp at density 2 is 40 px, so pixel 39 is the box's last and 41 lies outside, where
        // nothing is drawn and alpha is 0.
        assertEquals(100 to 80, image.width to image.height)
        assertEquals(INSET, image.getRGB(39, 39))
        assertEquals(0, image.getRGB(41, 41) ushr 24)
        assertEquals(0, image.getRGB(39, 41) ushr 24)
    }

    @Test
    fun `portrait mockup pads top and bottom insets inside the frame and mask`() {
        val image = mockup(Orientation.PORTRAIT)
        assertEquals(270 to 540, image.width to image.height)
        assertEquals(FRAME, image.getRGB(5, 270))
        assertEquals(FRAME, image.getRGB(135, 20))
        // The screen spans y 30 to 510, so the 48 inset is blue up to y 78 and the 24 inset from y
        // 486: 75 and 488 are inset, while 81 and 483 are content.
        assertEquals(INSET, image.getRGB(135, 75))
        assertEquals(SCREEN, image.getRGB(135, 81))
        assertEquals(SCREEN, image.getRGB(135, 483))
        assertEquals(INSET, image.getRGB(135, 488))
        assertEquals(SCREEN, image.getRGB(17, 270))
        // This pixel is just inside the screen's corner yet transparent, because the mask cuts the
        // corner away.
        assertEquals(0, image.getRGB(16, 31) ushr 24)
    }

    @Test
    fun `landscape mockup swaps the size and moves the insets round`() {
        val image = mockup(Orientation.LANDSCAPE)
        assertEquals(540 to 270, image.width to image.height)
        assertEquals(FRAME, image.getRGB(270, 5))
        assertEquals(FRAME, image.getRGB(20, 135))
        // Turned, the screen spans x 30 to 510, with the 24 inset on the left up to x 54 and the
        // 48 inset on the right from x 462.
        assertEquals(INSET, image.getRGB(51, 135))
        assertEquals(SCREEN, image.getRGB(56, 135))
        assertEquals(SCREEN, image.getRGB(459, 135))
        assertEquals(INSET, image.getRGB(464, 135))
        assertEquals(SCREEN, image.getRGB(270, 17))
        assertEquals(SCREEN, image.getRGB(270, 252))
        assertEquals(0, image.getRGB(31, 253) ushr 24)
    }

    @Test
    fun `an orientation the device does not allow is refused`() {
        val file = File(dir, "desktop.png")
        // DESKTOP allows only LANDSCAPE, so the error must name both the device and the
        // orientation, and no file is written.
        val error = assertFailsWith<RuntimeException> {
            runBlocking { takeScreenshot(file.path, Device.DESKTOP, Orientation.PORTRAIT) { Screen(it) } }
        }
        assertTrue("DESKTOP" in error.message!! && "PORTRAIT" in error.message!!)
        assertFalse(file.exists())
    }
}
