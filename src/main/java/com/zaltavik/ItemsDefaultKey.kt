package com.zaltavik

import kotlin.jvm.internal.Lambda

// Default item key: no key for any item
class ItemsDefaultKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    /**
     * Returning null for every item leaves items without an explicit key.
     */
    override fun invoke(it: Any?): Void? = null

    companion object {
        @JvmField
        val INSTANCE = ItemsDefaultKey()
    }
}
