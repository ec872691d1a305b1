/*
 * Keeps the suggestion list and a loading flag as read-only StateFlows for the UI, and starts
 * filling the list from the repository's flow as soon as the view model is built. Posting gets the
 * signed-in user from Firebase Auth and the display name from the Realtime Database, then passes
 * the built Suggestion to the repository and reports back through the caller's callbacks. Loading
 * and posting share the one isLoading flag.
 */
package com.zaltavik

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class SuggestionsViewModel : ViewModel() {
    
    private val repository = SuggestionsRepository()
    
    /**
     * Starts empty, so observers see an empty list until the first emission arrives.
     */
    private val _suggestions = MutableStateFlow<List<Suggestion>>(emptyList())
    val suggestions: StateFlow<List<Suggestion>> = _suggestions.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    init {
        Log.d("SuggestionsViewModel", "🎬 SuggestionsViewModel initialized")
        // Runs during construction, so collection has already begun before any screen calls
        // refreshSuggestions.
        loadSuggestions()
    }
    
    private fun loadSuggestions() {
        viewModelScope.launch {
            _isLoading.value = true
            // Each emission replaces the whole list and clears the loading flag. An error ends
            // collection and leaves the last list in place.
            repository.getSuggestions()
                .catch { e ->
                    Log.e("SuggestionsViewModel", "❌ Error loading suggestions", e)
                    _isLoading.value = false
                }
                .collect { suggestionsList ->
                    _suggestions.value = suggestionsList
                    _isLoading.value = false
                    Log.d("SuggestionsViewModel", "✅ Loaded ${suggestionsList.size} suggestions")
                }
        }
    }
    
    fun postSuggestion(
        movieName: String,
        review: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                
                val currentUser = FirebaseAuth.getInstance().currentUser
                // When no one is signed in, it reports the error and returns early, and the
                // finally block still clears the loading flag.
                if (currentUser == null) {
                    onError("Please login to post suggestions")
                    return@launch
                }
                
                Log.d("SuggestionsViewModel", "📝 Creating suggestion...")
                Log.d("SuggestionsViewModel", "Movie: $movieName")
                Log.d("SuggestionsViewModel", "Review: $review")
                
                val suggestion = Suggestion(
                    movieName = movieName.trim(),
                    review = review.trim(),
                    userId = currentUser.uid,
                    username = FirebaseDatabase.getInstance().reference.child("Users").child(currentUser.uid)
                        .child("username").get().await().getValue(String::class.java) ?: "User",
                    userProfilePic = currentUser.photoUrl?.toString() ?: ""
                )
                
                val success = repository.createSuggestion(suggestion)
                
                if (success) {
                    Log.d("SuggestionsViewModel", "✅ Suggestion posted successfully!")
                    onSuccess()
                } else {
                    Log.e("SuggestionsViewModel", "❌ Failed to post suggestion")
                    onError("Failed to post suggestion")
                }
            } catch (e: Exception) {
                Log.e("SuggestionsViewModel", "❌ Error posting suggestion", e)
                onError(e.message ?: "Unknown error")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun toggleUpvote(suggestionId: String) {
        viewModelScope.launch {
            Log.d("SuggestionsViewModel", "⬆️ Toggle upvote called for: $suggestionId")
            // The result is only logged. The list changes only when the repository's flow emits,
            // because _suggestions is set only in loadSuggestions.
            val success = repository.toggleUpvote(suggestionId)
            if (success) {
                Log.d("SuggestionsViewModel", "✅ Upvote toggled successfully")
            } else {
                Log.e("SuggestionsViewModel", "❌ Failed to toggle upvote")
            }
        }
    }
    
    fun refreshSuggestions() {
        Log.d("SuggestionsViewModel", "🔄 Refreshing suggestions...")
        // Each call launches a new collection and sets the loading flag to true again.
        loadSuggestions()
    }
}
