package com.zaltavik

// Every movie card shares the same (unspecified) content type
internal val OptimizedStandardItemsContentType: (Movie) -> Any? = { null }
