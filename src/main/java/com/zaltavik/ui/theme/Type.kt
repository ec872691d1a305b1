/*
 * Sets up the Material 3 typography from a bundled font family with three weights and four text
 * roles that use it, differing only in weight and size.
 */
package com.zaltavik.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zaltavik.R

val Montserrat = FontFamily(
    Font(R.font.montserrat_regular, FontWeight.Normal),
    Font(R.font.montserrat_medium,  FontWeight.Medium),
    Font(R.font.montserrat_bold,    FontWeight.Bold)
)

/**
 * Roles not passed here keep their Material defaults, so they do not use this font family.
 */
val Typography = Typography(
    displayLarge  = TextStyle(fontWeight = FontWeight.Bold,   fontSize = 32.sp, fontFamily = Montserrat),
    titleLarge    = TextStyle(fontWeight = FontWeight.Medium, fontSize = 20.sp, fontFamily = Montserrat),
    bodyMedium    = TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp, fontFamily = Montserrat),
    bodySmall     = TextStyle(fontWeight = FontWeight.Normal, fontSize = 12.sp, fontFamily = Montserrat)
)
