package com.zenrania.app

import androidx.compose.ui.graphics.Color

// The app's one dark palette.
val rnBackground = Color(0xFF0B0E14)
val rnNav = Color(0xFF10141C)
val rnCard = Color(0xFF161B24)
val rnInputBg = Color(0xFF1F2633)
val rnBorder = Color(0xFF2B3342)
val rnPrimaryBlue = Color(0xFF3B82F6)
val rnPrimaryContainer = Color(0xFF1E3A8A)
val rnText = Color(0xFFF1F5F9)
val rnTextSecondary = Color(0xFF94A3B8)
val rnError = Color(0xFFEF4444)
val rnSuccess = Color(0xFF22C55E)

// The names the feed, create and connect screens use for the same palette.
val darkSurface = rnCard
val darkSurfaceHigh = rnInputBg
val textMuted = rnTextSecondary
val accentBlue = rnPrimaryBlue
