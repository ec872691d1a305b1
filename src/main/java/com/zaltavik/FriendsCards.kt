package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.model.ChatConversation
import com.zaltavik.model.Friend
import com.zaltavik.model.FriendRequest
import com.zaltavik.model.UserSearchResult
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.ActiveTimeTracker
import com.zaltavik.util.AppTheme

/** Cards and headers of the friends screen's lists. */
@Composable
fun SectionHeader(title: String, count: Int, emoji: String, color: Color) {
    // With emoji "★", title "Online" and count 3 this reads "★ Online (3)"; a zero count is still
    // shown.
    Text("$emoji $title ($count)", color = color, fontSize = 14.sp, fontFamily = montserratBold,
        modifier = Modifier.padding(vertical = 4.dp))
}

/**
 * Shared card shell for every list row. A null onClick adds no clickable modifier, so the row gets
 * no ripple and no click semantics.
 */
@Composable
internal fun FriendsCardRow(onClick: (() -> Unit)?, content: @Composable RowScope.() -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // Clip comes before background and border so both follow the 16dp corners. Clickable comes
    // before padding, so the 12dp inset is part of the touch area.
    Row(
        modifier = Modifier.fillMaxWidth().clip(shape).background(FriendsColors.CardBackground)
            .border(1.dp, FriendsColors.GlassBorder, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}

/**
 * A null online draws no status dot at all; true or false picks green or gray.
 */
@Composable
internal fun Avatar(name: String, online: Boolean?, theme: AppTheme) {
    Box {
        Box(Modifier.size(44.dp).clip(CircleShape).background(theme.accentColor.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            // An empty name gives an empty initial, so the circle shows no letter.
            Text(name.take(1).uppercase(), color = Color.White, fontFamily = montserratBold)
        }
        // Drawn after the circle, so the dot overlaps its bottom-end corner.
        if (online != null) Box(Modifier.align(Alignment.BottomEnd).size(12.dp).clip(CircleShape)
            .background(if (online) FriendsColors.OnlineGreen else FriendsColors.OfflineGray))
    }
}

@Composable
private fun RowScope.NameAndLine(name: String, line: String, theme: AppTheme) {
    // The weight takes whatever width the avatar and trailing controls leave, so long text
    // ellipsizes instead of pushing buttons off the card. It needs the RowScope receiver.
    Column(Modifier.weight(1f)) {
        Text(name, color = theme.textPrimary, fontFamily = montserratBold, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(line, color = theme.textSecondary, fontFamily = montserratRegular, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * With points 1200 this ends in "· 1200 pts"; the number is printed without grouping.
 */
private fun medalLine(medal: String, points: Long) =
    "${ActiveTimeTracker.getMedalEmoji(medal)} ${ActiveTimeTracker.getMedalName(medal)} · $points pts"

@Composable
fun CompactFriendCard(friend: Friend, onProfileClick: () -> Unit, onChatClick: () -> Unit, theme: AppTheme) {
    FriendsCardRow(onProfileClick) {
        Avatar(friend.username, friend.isActive, theme)
        // The Online/Offline prefix comes from isActive, the same flag that colours the avatar
        // dot.
        NameAndLine(friend.username, (if (friend.isActive) "Online · " else "Offline · ") + medalLine(friend.currentMedal, friend.totalPoints), theme)
        IconButton(onClick = onChatClick) {
            Icon(Icons.Outlined.Chat, contentDescription = "Chat with ${friend.username}", tint = FriendsColors.NeonBlue)
        }
    }
}

@Composable
fun CompactRequestCard(request: FriendRequest, isProcessing: Boolean, onAccept: () -> Unit, onReject: () -> Unit, theme: AppTheme) {
    // Request cards take no tap; only Decline and Accept respond.
    FriendsCardRow(null) {
        Avatar(request.fromUsername, null, theme)
        // An empty or whitespace-only message falls back to the sender's email.
        NameAndLine(request.fromUsername, request.message.ifBlank { request.fromEmail }, theme)
        // While processing, the spinner replaces both buttons, so neither can be tapped again on
        // this card.
        if (isProcessing) {
            CircularProgressIndicator(Modifier.size(20.dp), color = FriendsColors.NeonPurple, strokeWidth = 2.dp)
        } else {
            TextButton(onClick = onReject) { Text("Decline", color = FriendsColors.NeonRed, fontFamily = montserratBold) }
            TextButton(onClick = onAccept) { Text("Accept", color = FriendsColors.NeonGreen, fontFamily = montserratBold) }
        }
    }
}

@Composable
fun CompactChatCard(conversation: ChatConversation, onClick: () -> Unit, theme: AppTheme) {
    FriendsCardRow(onClick) {
        Avatar(conversation.friendUsername, null, theme)
        NameAndLine(conversation.friendUsername, (if (conversation.lastMessageFromMe) "You: " else "") + conversation.lastMessage, theme)
        if (conversation.unreadCount > 0) {
            Box(Modifier.clip(CircleShape).background(FriendsColors.NeonPink).padding(horizontal = 8.dp, vertical = 2.dp)) {
                Text("${conversation.unreadCount}", color = Color.White, fontSize = 12.sp, fontFamily = montserratBold)
            }
        }
    }
}

/**
 * One search result. [onPendingAction] is what a row with a request already sent offers: cancel in
 * the friends screen, resend in SearchUsersItem.
 */
@Composable
fun CompactSearchResultCard(
    user: UserSearchResult,
    isSending: Boolean,
    onSendRequest: () -> Unit,
    onPendingAction: () -> Unit,
    onViewProfile: () -> Unit,
    theme: AppTheme
) {
    FriendsCardRow(onViewProfile) {
        Avatar(user.username, user.isActive, theme)
        NameAndLine(user.username, medalLine(user.currentMedal, user.totalPoints), theme)
        // Keyed on requestStatus: the flag is recomputed when the status changes and otherwise
        // survives recomposition.
        val alreadyRequested = remember(user.requestStatus) { mutableStateOf(user.requestStatus == "sent") }
        when {
            // Branch order sets priority: an in-flight send hides everything, then friendship,
            // then an incoming request, then a sent one.
            isSending -> CircularProgressIndicator(Modifier.size(20.dp), color = FriendsColors.NeonPurple, strokeWidth = 2.dp)
            user.isFriend -> Text("Friends", color = FriendsColors.NeonGreen, fontFamily = montserratBold, fontSize = 13.sp)
            // Statuses are compared as exact, case-sensitive strings.
            user.requestStatus == "received" -> Text("Requested you", color = FriendsColors.NeonOrange, fontFamily = montserratBold, fontSize = 13.sp)
            alreadyRequested.value -> {
                AlreadyRequestedIcon(alreadyRequested)
                Text("Sent", color = Color(0xFF4ECDC4), fontFamily = montserratBold, fontSize = 13.sp)
                // This calls onPendingAction, which may resend rather than cancel, depending on
                // the caller.
                TextButton(onClick = onPendingAction) { Text("Cancel", color = theme.textSecondary, fontFamily = montserratRegular) }
            }
            else -> TextButton(onClick = onSendRequest) {
                AlreadyRequestedIcon(alreadyRequested)
                Text("Add", color = Color.White, fontFamily = montserratBold, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}
