// Stand-in for the Firebase Realtime Database client's DataSnapshot: an immutable view of one node
// of the in-process tree (children in key order, or in a query's order).
package com.google.firebase.database

class DataSnapshot internal constructor(
    private val reference: DatabaseReference,
    internal val node: Any?,
    internal val order: List<String>? = null,
) {
    val key: String? get() = reference.key
    val ref: DatabaseReference get() = reference

    /** The value as plain Long/Double/String/Boolean/HashMap/ArrayList, or null if nothing is here. */
    val value: Any? get() = Values.plain(node)

    fun exists(): Boolean = node != null

    val children: Iterable<DataSnapshot>
        get() {
            val map = node as? Map<*, *> ?: return emptyList()
            val keys = order ?: map.keys.map { it as String }.sortedWith(Values.keyOrder)
            return keys.map { DataSnapshot(reference.child(it), map[it]) }
        }

    val childrenCount: Long get() = (node as? Map<*, *>)?.size?.toLong() ?: 0L

    fun hasChildren(): Boolean = childrenCount > 0

    fun hasChild(path: String): Boolean = Values.walk(node, Values.splitPath(path)) != null

    fun child(path: String): DataSnapshot = reference.child(path).let { DataSnapshot(it, Values.walk(node, it.path.drop(reference.path.size))) }

    /** Reads the value as [valueType]: numbers, String, Boolean, Map, List, or a class with a no-argument constructor. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = Values.convert(node, valueType) as T?

    internal fun sameAs(other: DataSnapshot) = node == other.node && order == other.order

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
