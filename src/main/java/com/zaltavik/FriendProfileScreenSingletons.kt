/*
 * Keeps fixed Compose lambdas for the friend profile screen's icons and remove-friend prompt as
 * object fields, created once so every recomposition passes the same instances.
 */
package com.zaltavik

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/**
 * Composable singletons
 *
 */
internal object FriendProfileScreenSingletons {
  /**
   * The positional Color.White fills Icon's tint parameter.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Rounded.ArrowBack, contentDescription="Back",
      modifier=Modifier.size(24.dp),Color.White) }

  /**
   * Smaller and dimmer than the back icon, which marks it as a secondary action.
   */
  val moreIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Rounded.MoreVert, contentDescription="More",
      modifier=Modifier.size(22.dp),Color.White.copy(alpha=0.7f)) }

  /**
   * The RowScope receiver lets this be passed directly as a Material3 button's content slot.
   */
  val cancelLabel: @Composable RowScope.() -> Unit = { Text(text = "Cancel", color = Color.White.copy(alpha = 0.7f),fontFamily = montserratRegular) }

  /**
   * A null contentDescription makes accessibility services skip the icon, and its tint comes from
   * ProfileColors.neonPink.
   */
  val removeFriendIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.PersonRemove, contentDescription=null,
      modifier=Modifier.size(32.dp),ProfileColors.neonPink) }

  /**
   * The bold font sets it apart from the regular-weight cancel label.
   */
  val removeFriendLabel: @Composable () -> Unit = { Text(text = "Remove Friend", color = Color.White,fontFamily = montserratBold) }

}
