package com.zaltavik

import androidx.compose.runtime.MutableState
import com.zaltavik.model.Friend
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects friend list updates and sets the friend matching
 * [friendUserId], so the top bar can show their info.
 */
internal class FriendInfoCollector(
    private val friendUserId: String,
    private val friendInfo: MutableState<Friend?>
) : FlowCollector<List<Friend>> {
    /**
     * Each emission carries the whole list, so the match is recomputed from scratch every time.
     */
    override suspend fun emit(value: List<Friend>) {
        // No match stores null, which clears a previously shown friend instead of keeping it
        // stale.
        val found = value.firstOrNull { it.userId == friendUserId }
        setChatScreenFriend(friendInfo, found)
    }
}
