package com.zaltavik

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, pre-built composable lambdas used by the username setup dialog.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$UsernameSetupDialogKt` {
    /**
     * Built once when the object first loads and shared by every caller; the unchecked cast is why
     * the suppression exists.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -457575675,
        false,
        `ComposableSingletons$UsernameSetupDialogKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * Same pattern as lambda_1, but with its own key and its own block instance.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -571186170,
        false,
        `ComposableSingletons$UsernameSetupDialogKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
