package com.zenrania.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would, against the backend stand-in on its sample data, and saves a
 * screenshot of the first screen (the start command in the README runs this test alone).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartAppTest : AppTest() {
    @Test
    fun startsOnTheShellWithLaunchesLoaded() {
        rule.waitForText("Zen Garden")
        rule.onNodeWithText("ZenraNia").assertExists()
        MainTab.entries.forEach { rule.onNodeWithText(it.label).assertExists() }
        rule.onNodeWithText("Bonk Rocket").assertExists()

        val decor = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val shot = File(System.getProperty("zenrania.screenshot", "target/start-app.png")).absoluteFile
        shot.parentFile.mkdirs()
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the first screen: $shot")
    }
}
