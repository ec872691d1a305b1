package com.zaltavik

// Cached composable lambdas for the chat screen.
object ChatScreenSingletons {
    /**
     * Each property points at an existing object rather than building a new lambda, so reads here
     * return the same instance every time.
     */
    val lambda1 = ChatScreenLambda1
    val lambda2 = ChatScreenLambda2
    val lambda3 = ChatScreenLambda3
    val lambda4 = ChatScreenLambda4
    val lambda5 = ChatScreenLambda5
    val lambda6 = ChatScreenLambda6
    val lambda7 = ChatScreenLambda7
    val lambda8 = ChatScreenLambda8
}
