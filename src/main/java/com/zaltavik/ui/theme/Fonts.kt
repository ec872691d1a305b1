/*
 * Wraps three bundled font resources, each in its own single-font FontFamily, so a weight is
 * chosen by picking the family rather than by setting fontWeight.
 */
package com.zaltavik.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.zaltavik.R

// ─── Font Families ────────────────────────────────────────────────────────────
val montserratBold   = FontFamily(Font(R.font.montserrat_bold))
val montserratMedium = FontFamily(Font(R.font.montserrat_medium))
val montserratRegular = FontFamily(Font(R.font.montserrat_regular))
