package com.zaltavik

// Maps an index to the item key for the K-Drama section
class KDramaSectionItemKeyAt(
  private val key: (Movie) -> Any,
  val items: List<Movie>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any {
    // Throws when the index is outside items; the index must come from the same list.
    return key(items[index])
  }
}
