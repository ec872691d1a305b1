/*
 * Resolves a list index to the content type computed for that movie.
 */
package com.zaltavik

class KDramaSectionItemContentTypeAt(
  private val contentType: (Movie) -> Any?,
  val items: List<Movie>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
