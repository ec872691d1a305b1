package com.zaltavik

// Default content type: no item has one.
object AllChannelsTabGridNullType : Function1<Any?, Any?> {
    /**
     * Every item shares the null type, so any slot may be reused for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
