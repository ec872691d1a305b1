/*
 * Shows SignupScreen inside ZaltaVikTheme and, when signup succeeds, opens MainActivity.
 */
package com.zaltavik

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zaltavik.ui.theme.ZaltaVikTheme

class SignupActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ZaltaVikTheme(true) {
                // Calling finish() after startActivity takes this activity off the back stack, so
                // Back from MainActivity does not return to signup.
                SignupScreen(
                    onSignupSuccess = {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                )
            }
        }
    }
}
