package uk.co.zalridex.compose.mockups.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uk.co.zalridex.compose.mockups.plugin.Device
import uk.co.zalridex.compose.mockups.plugin.takeScreenshot

/**
 * Writes a plain screenshot and a mockup for each device and orientation it allows into the
 * folder given as the first argument: the insets show in blue, the padded area in green.
 */
suspend fun main(args: Array<String>) {
    val folder = args.firstOrNull() ?: "screenshots"

    takeScreenshot("$folder/plain.png", 200, 100, density = 2f) {
        Box(Modifier.size(40.dp).drawBehind { drawRect(Color.Red) })
    }

    for (device in Device.entries) {
        for (orientation in device.allowedOrientations) {
            takeScreenshot("$folder/${device}_$orientation.png", device, orientation) { padding ->
                Box(Modifier.fillMaxSize().drawBehind { drawRect(Color.Blue) }.padding(padding)) {
                    Box(Modifier.fillMaxSize().drawBehind { drawRect(Color.Green) })
                }
            }
        }
    }
}
