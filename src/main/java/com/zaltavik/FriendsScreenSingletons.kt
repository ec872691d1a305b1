/*
 * Holds four identical lambdas, one per list, that each add an 80dp empty spacer; they are created
 * once so recompositions reuse them.
 */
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
internal object FriendsScreenSingletons {
  /**
   * The LazyItemScope receiver lets it be passed as a lazy list item's content.
   */
  val friendsListEndSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  val requestsListEndSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  val chatsListEndSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

  /**
   * It has the same 80dp height as the other three, but each is a separate field, so changing one
   * leaves the others as they are.
   */
  val searchListEndSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

}
