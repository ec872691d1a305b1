/*
 * Shows a full-screen, timed themed message: a dialog with a dimmed backdrop, an optional layer of
 * animated particles picked by the animation key, and a gradient card with a pulsing icon and the
 * message text. ThemePopup owns the only shared state, a visibility flag: a one-shot coroutine
 * clears it after three seconds, the fade reads it, and onDismiss is called once the fade has had
 * time to finish. Each particle effect builds its random particle list once with remember and then
 * gives each particle its own animated composable, so every particle runs on its own infinite
 * transition. The two lookup functions map the same key strings to the card icon and its circle
 * colour, with a fallback for unknown keys.
 */
package com.zaltavik.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.random.Random

@Composable
fun ThemePopup(
    message: String,
    animation: String,
    onDismiss: () -> Unit
) {
    // Starts true so the popup fades in from alpha 0 on first frame only if it was false before;
    // here it begins fully shown and only ever changes once, to false, from the timer below.
    var isVisible by remember { mutableStateOf(true) }
    
    // Keyed on Unit, so the timer starts once when the popup enters composition and is cancelled
    // if it leaves early. In that case onDismiss is not called by this block. The 300 ms wait
    // matches the tween length of the fade, so onDismiss fires only after alpha has reached 0.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(3000) // Show for 3 seconds
        isVisible = false
        kotlinx.coroutines.delay(300) // Wait for exit animation
        onDismiss()
    }
    
    // Goes from 1 to 0 over 300 ms when isVisible flips, and is read by both the backdrop colour
    // and the layer alpha below.
    val alpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(300),
        label = "alpha"
    )
    
    // Back press and outside taps are both turned off and onDismissRequest does nothing, so the
    // timer is the only way this popup closes. Turning off the platform default width lets the
    // content fill the whole window.
    Dialog(
        onDismissRequest = { /* Prevent dismissal by clicking outside */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The backdrop colour is scaled by alpha, so at alpha 1 it is 70% black and halfway
        // through the fade it is 35%. Any animation string not matched below draws no particles
        // but still shows the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.7f * alpha))
                .alpha(alpha),
            contentAlignment = Alignment.Center
        ) {
            // Background animation particles
            when (animation) {
                "celebration" -> CelebrationEffect()
                "hearts" -> HeartsEffect()
                "confetti" -> ConfettiEffect()
                "bats" -> BatsEffect()
                "snowfall" -> SnowfallEffect()
                "sparkles" -> SparklesEffect()
            }
            
            // Main popup card
            Card(
                modifier = Modifier
                    .padding(32.dp)
                    .fillMaxWidth(0.85f),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                // The card's container is transparent, so this box's three-stop gradient is what
                // fills the rounded card; its padding keeps the content 32 dp inside it.
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF1E88E5),
                                    Color(0xFF8E24AA),
                                    Color(0xFFE53935)
                                )
                            )
                        )
                        .padding(32.dp)
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Animation Icon with scale effect
                        val infiniteTransition = rememberInfiniteTransition(label = "icon_scale")
                        // Swings between 0.8 and 1.2 over 600 ms each way, so one full
                        // grow-and-shrink cycle of the icon circle takes 1200 ms. It keeps running
                        // for as long as the popup is on screen.
                        val scale by infiniteTransition.animateFloat(
                            initialValue = 0.8f,
                            targetValue = 1.2f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(600, easing = FastOutSlowInEasing),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "icon_scale_value"
                        )
                        
                        // The circle keeps its 80 dp layout size, and scale changes only how it is
                        // drawn, so the pulsing does not move the text below it.
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .scale(scale)
                                .background(
                                    color = getAnimationColor(animation),
                                    shape = CircleShape
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = getAnimationIcon(animation),
                                contentDescription = "Theme Effect",
                                modifier = Modifier.size(48.dp),
                                tint = Color.White
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(24.dp))
                        
                        // Message
                        Text(
                            text = message,
                            style = androidx.compose.ui.text.TextStyle(
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                color = Color.White
                            )
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SnowfallEffect() {
    // Thirty flakes with x in [0, 1), a start height in (-0.5, 0] so they begin at or above the
    // top, speed in [0.5, 1) and size in [4, 12) dp. remember keeps these values fixed across
    // recompositions, so flakes do not jump to new spots.
    val snowflakes = remember {
        List(30) { index ->
            SnowflakeState(
                x = Random.nextFloat(),
                startY = Random.nextFloat() * -0.5f,
                speed = Random.nextFloat() * 0.5f + 0.5f,
                size = Random.nextFloat() * 8f + 4f
            )
        }
    }
    
    // Each flake gets its own composable call and therefore its own infinite transition, so the
    // flakes fall out of step with each other.
    snowflakes.forEach { flake ->
        AnimatedSnowflake(flake)
    }
}

@Composable
fun AnimatedSnowflake(state: SnowflakeState) {
    val infiniteTransition = rememberInfiniteTransition(label = "snowflake")
    // Fall time is 3000 ms divided by speed; a speed of 0.5 gives 6000 ms and a speed near 1 gives
    // about 3000 ms. With Restart, a flake jumps back to its own start height after reaching 1.2,
    // which is below the bottom of the 900 dp span.
    val y by infiniteTransition.animateFloat(
        initialValue = state.startY,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween((3000 / state.speed).toInt(), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "y"
    )
    
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Fractions are mapped onto a fixed 400 by 900 dp area rather than the measured window
        // size, so x = 0.5 always lands 200 dp from the left edge.
        Box(
            modifier = Modifier
                .offset(
                    x = (state.x * 400).dp,
                    y = (y * 900).dp
                )
                .size(state.size.dp)
                .background(Color.White.copy(alpha = 0.8f), CircleShape)
        )
    }
}

@Composable
fun ConfettiEffect() {
    // Forty pieces, each with a random start angle and a start height in (-0.3, 0]. Each also gets
    // one of six colours, chosen once per piece when the list is first built.
    val confetti = remember {
        List(40) { index ->
            ConfettiState(
                x = Random.nextFloat(),
                startY = Random.nextFloat() * -0.3f,
                speed = Random.nextFloat() * 0.7f + 0.5f,
                rotation = Random.nextFloat() * 360f,
                color = listOf(
                    Color(0xFFFF6B6B), Color(0xFFFFD93D), Color(0xFF6BCF7F),
                    Color(0xFF4D96FF), Color(0xFFE040FB), Color(0xFFFF6FD8)
                ).random()
            )
        }
    }
    
    confetti.forEach { piece ->
        AnimatedConfetti(piece)
    }
}

@Composable
fun AnimatedConfetti(state: ConfettiState) {
    val infiniteTransition = rememberInfiniteTransition(label = "confetti")
    // Fall time is 2500 ms divided by speed, which lies in [0.5, 1.2); speed 0.5 gives 5000 ms and
    // 1.2 gives about 2083 ms. The 2000 ms spin is independent of the fall, so pieces spin at the
    // same rate whatever their fall speed.
    val y by infiniteTransition.animateFloat(
        initialValue = state.startY,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween((2500 / state.speed).toInt(), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "y"
    )
    
    // Applied to the piece below, so each one turns as it falls.
    val rotation by infiniteTransition.animateFloat(
        initialValue = state.rotation,
        targetValue = state.rotation + 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The offset comes before rotate in the chain, so each 12 by 8 dp piece turns about its
        // own centre instead of swinging around the box corner.
        Box(
            modifier = Modifier
                .offset(
                    x = (state.x * 400).dp,
                    y = (y * 900).dp
                )
                .size(width = 12.dp, height = 8.dp)
                .rotate(rotation)
                .background(state.color, RoundedCornerShape(2.dp))
        )
    }
}

@Composable
fun HeartsEffect() {
    // Twenty-five hearts that start low, between 0.7 and 1.0 of the height, and are 15 to 35 dp in
    // size. Speed lies in [0.3, 0.8), which makes these the slowest particles.
    val hearts = remember {
        List(25) { index ->
            HeartState(
                x = Random.nextFloat(),
                startY = Random.nextFloat() * 0.3f + 0.7f,
                speed = Random.nextFloat() * 0.5f + 0.3f,
                size = Random.nextFloat() * 20f + 15f
            )
        }
    }
    
    hearts.forEach { heart ->
        AnimatedHeart(heart)
    }
}

@Composable
fun AnimatedHeart(state: HeartState) {
    val infiniteTransition = rememberInfiniteTransition(label = "heart")
    // Hearts rise from their start height to -0.3, above the top edge. The rise takes 3500 ms
    // divided by speed, for example about 11667 ms at speed 0.3 and 4375 ms at speed 0.8.
    val y by infiniteTransition.animateFloat(
        initialValue = state.startY,
        targetValue = -0.3f,
        animationSpec = infiniteRepeatable(
            animation = tween((3500 / state.speed).toInt(), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "y"
    )
    
    // Every heart pulses between 0.8 and 1.2 on the same 1000 ms beat. Only their rise speeds
    // differ.
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )
    
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier
                .offset(
                    x = (state.x * 400).dp,
                    y = (y * 900).dp
                )
                .size(state.size.dp)
                .scale(scale),
            tint = Color(0xFFFF69B4).copy(alpha = 0.8f)
        )
    }
}

@Composable
fun SparklesEffect() {
    // Thirty-five stars at fixed random spots that never move. Each star gets a start delay of 0
    // to 999 ms, so the stars blink at staggered times.
    val sparkles = remember {
        List(35) { index ->
            SparkleState(
                x = Random.nextFloat(),
                y = Random.nextFloat(),
                delay = Random.nextInt(1000)
            )
        }
    }
    
    sparkles.forEach { sparkle ->
        AnimatedSparkle(sparkle)
    }
}

@Composable
fun AnimatedSparkle(state: SparkleState) {
    val infiniteTransition = rememberInfiniteTransition(label = "sparkle")
    // The delay is part of the tween inside infiniteRepeatable, so it is applied on every repeat
    // and not only on the first run.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, delayMillis = state.delay, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha"
    )
    
    // Uses the same duration, delay and easing as the alpha, so each star is at its largest size
    // when it is also fully bright.
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, delayMillis = state.delay, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )
    
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier
                .offset(
                    x = (state.x * 400).dp,
                    y = (state.y * 900).dp
                )
                .size(16.dp)
                .scale(scale),
            tint = Color(0xFFFFD700).copy(alpha = alpha)
        )
    }
}

@Composable
fun BatsEffect() {
    // Fifteen bats, each with a height in [0, 0.8), which is at most 720 dp down the 900 dp span.
    // Speed lies in [0.5, 1.3).
    val bats = remember {
        // Each bat starts off the side opposite to the one it is heading toward, so it crosses.
        List(15) { index ->
            val goingRight = Random.nextBoolean()
            BatState(
                startX = if (goingRight) -0.2f else 1.2f,
                y = Random.nextFloat() * 0.8f,
                speed = Random.nextFloat() * 0.8f + 0.5f,
                goingRight = goingRight
            )
        }
    }
    
    bats.forEach { bat ->
        AnimatedBat(bat)
    }
}

@Composable
fun AnimatedBat(state: BatState) {
    val infiniteTransition = rememberInfiniteTransition(label = "bat")
    // The end point is 0.1 beyond the opposite edge from the start (-0.2 to 1.3, or 1.2 to -0.3),
    // so the bat is off screen before it restarts. The crossing takes 4000 ms divided by speed,
    // from 8000 ms at 0.5 to about 3077 ms near 1.3.
    val x by infiniteTransition.animateFloat(
        initialValue = state.startX,
        targetValue = if (state.goingRight) 1.3f else -0.3f,
        animationSpec = infiniteRepeatable(
            animation = tween((4000 / state.speed).toInt(), easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "x"
    )
    
    // A fast 200 ms swing between 0.9 and 1.1 gives the wing-beat flicker. It is shared by no
    // other bat, since each bat has its own transition.
    val flap by infiniteTransition.animateFloat(
        initialValue = 0.9f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "flap"
    )
    
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The bat is an emoji drawn as text at 24 sp rather than an icon. It is faded to 80%
        // opacity and scaled by flap around its own centre.
        Text(
            text = "🦇",
            modifier = Modifier
                .offset(
                    x = (x * 400).dp,
                    y = (state.y * 900).dp
                )
                .scale(flap)
                .alpha(0.8f),
            fontSize = 24.sp
        )
    }
}

@Composable
fun CelebrationEffect() {
    // Both effects are drawn in one box, and the sparkles are composed second, so they are drawn
    // over the confetti.
    Box(contentAlignment = Alignment.TopStart) {
        ConfettiEffect()
        SparklesEffect()
    }
}

/**
 * Both "celebration" and "confetti" give the same icon. Any key not listed, including one with
 * different letter case, falls back to the check mark.
 */
fun getAnimationIcon(animation: String): ImageVector {
    return when (animation) {
        "celebration" -> Icons.Filled.Celebration
        "hearts" -> Icons.Filled.Favorite
        "confetti" -> Icons.Filled.Celebration
        "bats" -> Icons.Filled.Visibility
        "snowfall" -> Icons.Filled.AcUnit
        "sparkles" -> Icons.Filled.Star
        else -> Icons.Filled.Check
    }
}

/**
 * Unknown keys get green, which matches the check-mark fallback in getAnimationIcon. A key
 * ThemePopup draws no particles for therefore still gets an icon and a circle colour.
 */
fun getAnimationColor(animation: String): Color {
    return when (animation) {
        "celebration" -> Color(0xFFE040FB)
        "hearts" -> Color(0xFFFF69B4)
        "confetti" -> Color(0xFFFFD93D)
        "bats" -> Color(0xFF8B4513)
        "snowfall" -> Color(0xFF87CEEB)
        "sparkles" -> Color(0xFFFFD700)
        else -> Color(0xFF4CAF50)
    }
}
