package com.zaltavik

// Maps an index to the item key for movie sections
class MovieSectionItemKeyAt(
  private val key: (Movie) -> Any,
  val items: List<Movie>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any {
    // The key lambda must give unique values across items.
    return key(items[index])
  }
}
