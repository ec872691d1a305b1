package com.zaltavik

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable singletons
 *
 */
internal object ComposableSingletonsFriendsScreenKt {
  /**
   * Each of these lambdas adds 80dp of empty height as a lazy list item. They do not depend on
   * their scope, so they are interchangeable.
   */
  val lambda1: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  val lambda2: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  val lambda3: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  val lambda4: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

}
