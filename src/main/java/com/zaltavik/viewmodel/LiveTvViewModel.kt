/*
 * Loads live TV data through the repository as soon as the ViewModel is built and republishes it
 * as read-only StateFlows for the UI. loadData moves uiState through Loading to either Success or
 * Error. It copies the sections, featured channels, all channels, countries and the two totals out
 * of the repository only after the bulk load succeeds. Search keeps the query and its matching
 * channels in two flows, which the repository's search fills and clearSearch empties.
 */
package com.zaltavik.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zaltavik.data.model.IptvCountry
import com.zaltavik.data.model.LiveChannel
import com.zaltavik.data.model.LiveSection
import com.zaltavik.data.network.IptvRetrofitClient
import com.zaltavik.data.repository.IptvRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LiveTvViewModel : ViewModel() {
    private val repository = IptvRepository(IptvRetrofitClient.api)

    private val _uiState = MutableStateFlow<LiveTvUiState>(LiveTvUiState.Loading)
    val uiState: StateFlow<LiveTvUiState> = _uiState.asStateFlow()

    private val _sections = MutableStateFlow<List<LiveSection>>(emptyList())
    val sections: StateFlow<List<LiveSection>> = _sections.asStateFlow()

    private val _featuredChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val featuredChannels: StateFlow<List<LiveChannel>> = _featuredChannels.asStateFlow()

    private val _allChannels = MutableStateFlow<List<LiveChannel>>(emptyList())
    val allChannels: StateFlow<List<LiveChannel>> = _allChannels.asStateFlow()

    private val _countries = MutableStateFlow<List<IptvCountry>>(emptyList())
    val countries: StateFlow<List<IptvCountry>> = _countries.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<LiveChannel>>(emptyList())
    val searchResults: StateFlow<List<LiveChannel>> = _searchResults.asStateFlow()

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()

    private val _totalViewers = MutableStateFlow(0)
    val totalViewers: StateFlow<Int> = _totalViewers.asStateFlow()

    /**
     * Starts the first load on construction, so uiState begins as Loading with all lists empty.
     */
    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            try {
                // Resets to Loading on every call, including retries after an Error.
                _uiState.value = LiveTvUiState.Loading
                android.util.Log.d("LiveTvVM", "🔄 Starting load...")

                val result = repository.loadAllData()

                if (result.isSuccess) {
                    val loadedSections = repository.getSections()
                    val loadedFeatured = repository.getFeaturedChannels()

                    // All data flows are filled before uiState becomes Success, so a collector
                    // reacting to Success already sees the new lists and totals.
                    _sections.value = loadedSections
                    _featuredChannels.value = loadedFeatured
                    _allChannels.value = repository.getAllChannels()
                    _countries.value = repository.getCountries()
                    _totalCount.value = repository.getTotalCount()
                    _totalViewers.value = repository.getTotalViewers()

                    _uiState.value = LiveTvUiState.Success
                    android.util.Log.d("LiveTvVM", "✅ Loaded ${loadedSections.size} sections, ${loadedFeatured.size} featured")
                } else {
                    // A failed result with no exception or no message shows "Failed to load"; the
                    // data flows keep whatever a previous load stored.
                    val error = result.exceptionOrNull()?.message ?: "Failed to load"
                    _uiState.value = LiveTvUiState.Error(error)
                    android.util.Log.e("LiveTvVM", "❌ Error: $error")
                }
            } catch (e: Exception) {
                // Exceptions thrown by the repository calls also end in Error, with "Unknown
                // error" when the message is null.
                android.util.Log.e("LiveTvVM", "❌ Exception: ${e.message}", e)
                _uiState.value = LiveTvUiState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun updateSearch(query: String) {
        _searchQuery.value = query
        // Runs synchronously on the caller's thread, replacing the results each time the query
        // changes.
        _searchResults.value = repository.searchChannels(query)
    }

    fun clearSearch() {
        // Clears both flows directly without asking the repository.
        _searchQuery.value = ""
        _searchResults.value = emptyList()
    }
}
