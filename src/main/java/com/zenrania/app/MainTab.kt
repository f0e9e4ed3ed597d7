/*
 * Defines the main tabs, each pairing a display label with a filled Material icon.
 */
package com.zenrania.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Rocket
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries keep their declaration order in values() and ordinal, so reordering them changes any
 * position or stored value that depends on ordinals.
 */
enum class MainTab(val label: String, val icon: ImageVector) {
    Home("Home", Icons.Filled.Home),
    Launches("Launches", Icons.Filled.Rocket),
    Trending("Trending", Icons.Filled.TrendingUp),
    Search("Search", Icons.Filled.Search),
    Create("Create", Icons.Filled.AddCircle),
    /**
     * The Watch tab uses the bookmark icon, so its label and icon names differ.
     */
    Watch("Watch", Icons.Filled.Bookmark),
    Profile("Profile", Icons.Filled.Person)
}
