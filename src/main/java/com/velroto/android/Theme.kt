package com.velroto.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Workday palette: navy and slate carry text on light cards, blue marks actions.
val DDModernNavy = Color(0xFF142B4C)
val DDModernSlate = Color(0xFF4A5A70)
val DDModernBlue = Color(0xFF1D5FD1)
val DDModernOrange = Color(0xFFD9730D)
val DDModernElectric = Color(0xFF2FA8F5)
val DDGreen = Color(0xFF1E8A4C)
val DDMuted = Color(0xFF7A8699)

// Admin workspace status colours.
val AdminGreen = Color(0xFF1E8A4C)
val AdminOrange = Color(0xFFD9730D)
val AdminRed = Color(0xFFC62828)
val AdminYellow = Color(0xFFC79A00)
val AdminPurple = Color(0xFF6A3FB5)

@Composable
fun D_D_workrecordTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = DDModernBlue,
            secondary = DDModernSlate,
            tertiary = DDModernOrange,
            background = Color(0xFFF4F6FA),
            surface = Color.White,
            onSurface = DDModernNavy,
            onBackground = DDModernNavy,
        ),
        content = content,
    )
}
