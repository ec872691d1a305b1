/*
 * Three screen states: loading, loaded, or failed with a message.
 */
package com.zaltavik.viewmodel

sealed class LiveTvUiState {
    data object Loading : LiveTvUiState()
    data object Success : LiveTvUiState()
    data class Error(val message: String) : LiveTvUiState()
}
