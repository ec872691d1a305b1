/*
 * Chip click callback: passes null when already selected, else the chip's country, toggling it.
 */
package com.zaltavik

internal class CountryChipClickHandler(
    private val onCountrySelected: (String?) -> Unit,
    private val isSelected: Boolean,
    private val country: String
) : Function0<Unit> {
    override fun invoke() { onCountrySelected(if (isSelected) null else country) }
}
