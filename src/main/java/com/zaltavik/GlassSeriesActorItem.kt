package com.zaltavik

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter

import kotlin.jvm.internal.Lambda

/** Item content of the actor row: a rounded photo with the actor's name below it. */
class GlassSeriesActorItem(
    private val items: List<Actor>,
    private val montserratMedium: FontFamily
) : Function4<LazyItemScope, Int, Composer, Int, Unit>, Lambda<Unit>(4) {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Bit 0x0E of changed describes scope and bit 0x70 describes index; dirty fills in
        // whichever the caller left unknown.
        var dirty = changed
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Zero in these bits means the caller passed no stability info, so the composer is asked
        // directly.
        if (changed and 0x0000000E == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x00000004 else 0x00000002
        }
        if (changed and 0x00000070 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x00000020 else 0x00000010
        }
        // Masking with 0x2DB keeps the changed and unchanged bits of each parameter; 146 means
        // every one is unchanged, so the whole body may be skipped.
        if (dirty and 0x000002DB != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // items[index] throws if index is past the end, so items must match the count the list
            // was built with.
            val actor = items[index]
            // Every start call below must be matched by an end call in reverse order, or the group
            // tree gets corrupted.
            composer.startReplaceableGroup(1870237203)
            sourceInformation(composer, "C*2118@93546L1595:SeriesDetailScreen.kt#tenoig")

            // Column holding the photo and the name
            val columnModifier = Modifier.width(75.dp)
            val centerHorizontally = Alignment.CenterHorizontally
            composer.startReplaceableGroup(-483455358)
            sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            val columnPolicy = columnMeasurePolicy(Arrangement.Top, centerHorizontally, composer, 48)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val columnKeyHash = composer.compoundKeyHash
            val columnLocalMap = composer.currentCompositionLocalMap
            val columnConstructor = ComposeUiNode.Constructor
            val columnMaterializer = modifierMaterializerOf(columnModifier)
            // Only a ComposeUiNode applier can host these layout nodes, so anything else fails
            // here before a node is created.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // On first composition a new node is inserted; on recomposition the existing node at
            // this slot is reused.
            if (composer.inserting) {
                composer.createNode(columnConstructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(columnLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val columnSetKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is re-sent to the node only when it is new or differs from the
            // remembered one, so unchanged recompositions skip that work.
            if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                composer.updateRememberedValue(columnKeyHash)
                composer.apply(columnKeyHash, columnSetKeyHash)
            }
            // Applies the modifier chain (width 75.dp) to the column node once its policy and
            // locals are set.
            columnMaterializer(SkippableUpdater(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            sourceInformationMarkerStart(composer, -367970762, "C2119@93654L1222,2143@94901L29,2144@94955L164:SeriesDetailScreen.kt#tenoig")

            // Box with the rounded, bordered photo
            val boxModifier = Modifier
                .size(70.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(
                    width = 0.5.dp,
                    brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.2f), Color.White.copy(alpha = 0.06f))),
                    shape = RoundedCornerShape(16.dp)
                )
            composer.startReplaceableGroup(733328855)
            sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            // A TopStart, non-propagating policy leaves the photo placed at the box origin; the
            // 70.dp size is fixed by the modifier.
            val boxPolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val boxKeyHash = composer.compoundKeyHash
            val boxLocalMap = composer.currentCompositionLocalMap
            val boxConstructor = ComposeUiNode.Constructor
            val boxMaterializer = modifierMaterializerOf(boxModifier)
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(boxConstructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(boxLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val boxSetKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                composer.updateRememberedValue(boxKeyHash)
                composer.apply(boxKeyHash, boxSetKeyHash)
            }
            boxMaterializer(SkippableUpdater(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
            sourceInformationMarkerStart(composer, 1390412522, "C2135@94456L150,2134@94396L454:SeriesDetailScreen.kt#tenoig")
            // profilePath is appended as it stands; a null path yields a URL ending in "null", and
            // the painter's failure is left to Coil.
            val painter = rememberAsyncImagePainter(
                model = "https://image.tmdb.org/t/p/w500${actor.profilePath}",
                `$composer` = composer,
                `$changed` = 0
            )
            // Crop fills the 70.dp rounded square, trimming the photo's overflow instead of
            // letterboxing it.
            Image(
                painter = painter,
                contentDescription = actor.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                `$composer` = composer,
                `$changed` = 24960
            )
            // These two calls close the markers opened for Box content; order matches the starts
            // above.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Closes the box content group, the box node, then the Layout and Box groups, in
            // reverse of how they were opened.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()

            // The 6.dp spacer separates the photo from the name within the 75.dp column.
            Spacer(modifier = Modifier.height(6.dp), `$composer` = composer, `$changed` = 0x00000006)
            // Two lines with ellipsis keep long names from growing the item height beyond that of
            // its neighbours.
            Text(
                text = actor.name,
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = montserratMedium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                `$composer` = composer,
                `$changed` = 3456,
                `$changed1` = 3120
            )
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Closes the column content group, column node, and the Layout, Column and per-item
            // groups.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached only when all inputs are unchanged and the composer allows skipping.
            composer.skipToGroupEnd()
        }
    }
}
