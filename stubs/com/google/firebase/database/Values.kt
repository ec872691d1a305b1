// Stand-in for the Firebase Realtime Database client's value handling: turns app values into tree
// nodes (numbers, strings, booleans, maps; lists and JavaBean-style objects become maps), reads
// nodes back as plain values or as app classes, orders keys and values, and makes push keys.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

internal object Values {
    fun splitPath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    fun checkKey(key: String) {
        if (key.isEmpty() || key.any { it in "/.#$[]" || it.code < 32 || it.code == 127 })
            throw DatabaseException("Invalid key: '$key'. Keys must be non-empty and must not contain '/', '.', '#', '$', '[', or ']'")
    }

    fun walk(node: Any?, path: List<String>): Any? = path.fold(node) { n, k -> (n as? Map<*, *>)?.get(k) }

    // ---- app value -> tree node -------------------------------------------------------------

    fun normalize(v: Any?, now: Long): Any? = when (v) {
        null -> null
        is String, is Boolean -> v
        is Int, is Long, is Short, is Byte -> (v as Number).toLong()
        is Number -> v.toDouble().let { d -> if (d == Math.rint(d) && Math.abs(d) < 9.0e15) d.toLong() else d }
        is Map<*, *> -> if (v.size == 1 && v[".sv"] == "timestamp") now
            else if (v.size == 1 && v[".sv"] is Map<*, *>) Increment(((v[".sv"] as Map<*, *>)["increment"] as Number).toLong())
            else tree(v.entries.map { (k, x) ->
            (k as? String ?: throw DatabaseException("Only String keys are supported in maps, got $k")) to x }, now)
        is Iterable<*> -> tree(v.mapIndexed { i, x -> i.toString() to x }, now)
        is Enum<*> -> v.name
        is Array<*>, is IntArray, is LongArray, is DoubleArray, is FloatArray, is BooleanArray, is CharArray, is ShortArray, is ByteArray ->
            throw DatabaseException("Arrays are not supported, use Lists instead")
        else -> props(v.javaClass).ifEmpty { throw DatabaseException("No properties to serialize found on class ${v.javaClass.name}") }
            .let { ps -> tree(ps.map { it.name to it.getter.invoke(v) }, now) }
    }

    /** ServerValue.increment, resolved against the stored value when the write is applied. */
    class Increment(private val delta: Long) {
        /**
         * A stored Double counts as 0 in this stub, while Firebase adds the delta to it.
         */
        fun addTo(current: Any?): Long = (current as? Long ?: 0L) + delta
    }

    private fun tree(entries: List<Pair<String, Any?>>, now: Long): Map<String, Any>? {
        val out = LinkedHashMap<String, Any>()
        for ((k, x) in entries) { checkKey(k); normalize(x, now)?.let { out[k] = it } }
        return out.ifEmpty { null }
    }

    // ---- tree node -> plain value / app class -----------------------------------------------

    /** Maps whose keys are exactly "0".."n-1" read back as Lists; everything else as HashMap. */
    fun plain(n: Any?): Any? {
        if (n !is Map<*, *>) return n
        // Here only a full run of keys 0..n-1 becomes a List. Firebase also returns a List, with
        // null gaps, when more than half the keys from 0 to the largest are present.
        if ((0 until n.size).all { n.containsKey(it.toString()) }) return ArrayList((0 until n.size).map { plain(n[it.toString()]) })
        return HashMap<String, Any?>().apply { n.forEach { (k, x) -> put(k as String, plain(x)) } }
    }

    fun convert(n: Any?, type: Type): Any? {
        if (n == null) return null
        return when (type) {
            is WildcardType -> convert(n, type.upperBounds[0])
            is ParameterizedType -> {
                val raw = type.rawType as Class<*>
                val args = type.actualTypeArguments
                when {
                    Map::class.java.isAssignableFrom(raw) -> HashMap<String, Any?>().apply {
                        asMap(n, type).forEach { (k, x) -> put(k as String, convert(x, args[1])) }
                    }
                    Collection::class.java.isAssignableFrom(raw) -> ArrayList(listNodes(n, type).map { convert(it, args[0]) })
                    else -> convert(n, raw)
                }
            }
            is Class<*> -> convertClass(n, type)
            else -> plain(n)
        }
    }

    private fun fail(n: Any, type: Type): Nothing =
        throw DatabaseException("Failed to convert value of type ${n.javaClass.name} to ${type.typeName}")

    private fun asMap(n: Any, type: Type): Map<*, *> = n as? Map<*, *> ?: fail(n, type)

    /** Children of a node whose keys are all non-negative integers, by index (gaps read as null). */
    private fun listNodes(n: Any, type: Type): List<Any?> {
        val map = asMap(n, type)
        val idx = map.keys.map { (it as String).toIntOrNull()?.takeIf { i -> i >= 0 } ?: fail(n, type) }
        return (0..(idx.maxOrNull() ?: -1)).map { map[it.toString()] }
    }

    private fun convertClass(n: Any, c: Class<*>): Any? {
        fun num(): Number = n as? Number ?: fail(n, c)
        return when (c) {
            Any::class.java -> plain(n)
            String::class.java -> n as? String ?: fail(n, c)
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> n as? Boolean ?: fail(n, c)
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> num().toLong()
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> num().let {
                if (it.toDouble() < Int.MIN_VALUE || it.toDouble() > Int.MAX_VALUE) throw DatabaseException("Numeric value out of 32-bit integer range: $it")
                it.toInt()
            }
            Double::class.javaObjectType, Double::class.javaPrimitiveType, Number::class.java -> num().toDouble()
            Float::class.javaObjectType, Float::class.javaPrimitiveType -> num().toFloat()
            Short::class.javaObjectType, Short::class.javaPrimitiveType -> num().toShort()
            Byte::class.javaObjectType, Byte::class.javaPrimitiveType -> num().toByte()
            else -> when {
                Map::class.java.isAssignableFrom(c) -> plain(asMap(n, c))
                Collection::class.java.isAssignableFrom(c) -> ArrayList(listNodes(n, c).map { plain(it) })
                c.isEnum -> c.enumConstants.firstOrNull { (it as Enum<*>).name == n } ?: fail(n, c)
                c.isArray || c.isPrimitive || c.isInterface -> fail(n, c)
                else -> toBean(asMap(n, c), c)
            }
        }
    }

    private fun toBean(map: Map<*, *>, c: Class<*>): Any {
        val ctor = try { c.getDeclaredConstructor() } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${c.name} has no constructor without arguments, so it cannot be read from the database")
        }
        ctor.isAccessible = true
        val obj = ctor.newInstance()
        for (p in props(c)) {
            val x = map[p.name] ?: continue
            when {
                p.setter != null -> p.setter.invoke(obj, convert(x, p.setter.genericParameterTypes[0]))
                p.field != null -> p.field.set(obj, convert(x, p.field.genericType))
            }
        }
        return obj
    }

    // ---- JavaBean properties: getFoo() -> "foo", isFoo() (boolean) -> "foo" --------------------

    class Prop(val name: String, val getter: Method, val setter: Method?, val field: Field?)

    private val propCache = ConcurrentHashMap<Class<*>, List<Prop>>()

    private fun props(c: Class<*>): List<Prop> = propCache.getOrPut(c) {
        /**
         * Only getters make properties in this stub, while Firebase also reads and writes public
         * fields that have no getter.
         */
        c.methods.filter { !Modifier.isStatic(it.modifiers) && it.parameterCount == 0 && !it.isBridge && !it.isSynthetic && it.declaringClass != Any::class.java }
            .sortedBy { it.name }
            .mapNotNull { m ->
                val boolean = m.returnType == Boolean::class.javaPrimitiveType || m.returnType == Boolean::class.javaObjectType
                val base = when {
                    m.name.length > 3 && m.name.startsWith("get") && !m.name[3].isLowerCase() -> m.name.substring(3)
                    boolean && m.name.length > 2 && m.name.startsWith("is") && !m.name[2].isLowerCase() -> m.name.substring(2)
                    else -> return@mapNotNull null
                }
                val name = m.getAnnotation(PropertyName::class.java)?.value ?: base.replaceFirstChar { it.lowercaseChar() }
                val setter = c.methods.firstOrNull { it.name == "set$base" && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) }
                val field = (if (m.name.startsWith("is")) listOf(m.name, name) else listOf(name)).firstNotNullOfOrNull { findField(c, it) }
                Prop(name, m, setter, field?.apply { isAccessible = true })
            }
            .distinctBy { it.name }
    }

    private fun findField(c: Class<*>?, name: String): Field? = generateSequence(c) { it.superclass }
        .firstNotNullOfOrNull { k -> k.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) } }

    // ---- ordering -----------------------------------------------------------------------------

    private val INT_KEY = Regex("-?(0|[1-9][0-9]*)")

    private fun intKey(k: String): Int? = if (k == "-0" || !INT_KEY.matches(k)) null else k.toIntOrNull()

    /** Keys that are 32-bit integers first, numerically; then the rest as strings. */
    val keyOrder = Comparator<String> { a, b ->
        val x = intKey(a)
        val y = intKey(b)
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }

    private fun rank(v: Any?) = when (v) { null -> 0; false -> 1; true -> 2; is Number -> 3; is String -> 4; else -> 5 }

    /** Child-value order: null, false, true, numbers, strings, then objects (equal to one another). */
    fun compareValues(a: Any?, b: Any?): Int {
        val r = rank(a).compareTo(rank(b))
        return when {
            r != 0 -> r
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }

    // ---- push keys: 8 characters of time, then 12 random ones bumped within one millisecond -----

    private const val ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private var lastTime = -1L
    private val lastRandom = IntArray(12)

    @Synchronized
    fun pushId(): String {
        val now = System.currentTimeMillis()
        if (now != lastTime) {
            for (i in 0 until 12) lastRandom[i] = Random.nextInt(64)
        } else {
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) { lastRandom[i] = 0; i-- }
            if (i >= 0) lastRandom[i]++
        }
        lastTime = now
        val time = CharArray(8)
        var t = now
        for (i in 7 downTo 0) { time[i] = ALPHABET[(t % 64).toInt()]; t /= 64 }
        return String(time) + lastRandom.joinToString("") { ALPHABET[it].toString() }
    }
}
