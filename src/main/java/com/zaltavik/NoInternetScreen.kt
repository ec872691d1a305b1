package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/** Shown when the device has no network; [onRetry] runs the startup checks again. */
@Composable
fun NoInternetScreen(
    onRetry: () -> Unit,
    primaryColor: Color = Color(0xFFE50914),
    secondaryColor: Color = Color(0xFFB3B3B3)
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.WifiOff, contentDescription = null, tint = primaryColor, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(20.dp))
        Text("No Internet Connection", color = Color.White, fontSize = 20.sp, fontFamily = montserratBold)
        Spacer(Modifier.height(8.dp))
        Text(
            "Check your connection and try again.",
            color = secondaryColor, fontSize = 14.sp, fontFamily = montserratRegular, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = primaryColor)) {
            Text("Retry", color = Color.White, fontFamily = montserratBold)
        }
    }
}
