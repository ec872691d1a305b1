/*
 * Holds an immutable pair of an actor's name and profile path.
 */
package com.zaltavik

data class Actor(val name: String, val profilePath: String)
