/*
 * Key function that returns null for every item it receives.
 */
package com.zaltavik

object KDramaSectionNullKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
