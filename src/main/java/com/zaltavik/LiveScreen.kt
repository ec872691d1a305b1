/*
 * Builds the live TV screen from LiveTvViewModel flows: a spinner while loading, a message with a
 * retry button on error, and on success a single LazyColumn. That column holds a header, a search
 * bar, and then either search results or a tab row followed by one of four tab bodies. The tab
 * bodies are LazyListScope extensions that add items to the same column; channel rows use nested
 * LazyRows, and grids are built by cutting channel lists into rows of three. The selected tab,
 * country filter and list-or-grid mode are plain remembered state of LiveScreen. Every channel tap
 * goes through playChannel, which opens OfflinePlayerActivity on a stream URL, and the rest of the
 * file holds the shared tiles, cards and header pieces.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.zaltavik.data.model.IptvCountry
import com.zaltavik.data.model.LiveChannel
import com.zaltavik.data.model.LiveSection
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.viewmodel.LiveTvUiState
import com.zaltavik.viewmodel.LiveTvViewModel

/**
 * Accent color for the spinner, the cursor, the view toggle and the default logo tint.
 */
private val LiveAccent = Color(0xFFE040FB)
/**
 * Background of tiles and cards.
 */
private val LiveCard = Color(0xFF16161F)

/** Live TV: header, search, and the four tabs, in one list. */
@Composable
fun LiveScreen(navController: NavHostController) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so it outlives
    // recompositions of this screen.
    val viewModel: LiveTvViewModel = viewModel()
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    val sections by viewModel.sections.collectAsState()
    val featured by viewModel.featuredChannels.collectAsState()
    val allChannels by viewModel.allChannels.collectAsState()
    val countries by viewModel.countries.collectAsState()
    // These three stay State objects because the item helpers below receive the State itself.
    val searchQuery = viewModel.searchQuery.collectAsState()
    val searchResults = viewModel.searchResults.collectAsState()
    val totalCount = viewModel.totalCount.collectAsState()
    // Plain remember, so the tab, country filter and view mode reset when this screen leaves
    // composition or its activity is recreated.
    val selectedTab = remember { mutableIntStateOf(0) }
    // null means no country filter.
    val selectedCountry = remember { mutableStateOf<String?>(null) }
    val viewMode = remember { mutableStateOf(ViewMode.LIST) }
    // The order matches the indices of the when below: 0 is For You, 1 All Channels, 2 Countries,
    // and any other index Categories.
    val tabs = listOf("For You", "All Channels", "Countries", "Categories")
    // One click handler, capturing the current context, is shared by every tab.
    val onChannelClick: (LiveChannel) -> Unit = { playChannel(context, it) }

    Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0F))) {
        // Binding uiState to state lets the Error branch smart-cast and read its message.
        when (val state = uiState) {
            LiveTvUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = LiveAccent)
            is LiveTvUiState.Error -> Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.message, color = Color.White.copy(0.7f), fontFamily = montserratMedium)
                Spacer(Modifier.height(12.dp))
                // Retry asks the view model to load again, and the screen follows whatever uiState
                // it then emits.
                Button(onClick = { viewModel.loadData() }) { Text("Retry") }
            }
            LiveTvUiState.Success -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                item { LiveScreenCleanHeaderItem(totalCount)(this) }
                item { LiveScreenSearchBarItem(viewModel, searchQuery)(this) }
                // Any non-blank query hides the tabs and shows only search results; a query of
                // spaces keeps the tabs.
                if (searchQuery.value.isNotBlank()) {
                    // Read once so the empty check, the row count and the keys use the same list.
                    val results = searchResults.value
                    item { LiveScreenSearchResultsItem(searchResults, searchQuery)(this) }
                    if (results.isEmpty()) item { LiveScreenEmptySearchItem(searchQuery)(this) }
                    else items(results.size, LiveScreenItemKey({ (it as LiveChannel).id }, results),
                        LiveScreenItemContentType(LiveScreenItemsDefaultContentType, results)) { LiveScreenItemContent(results, context)(this, it) }
                } else {
                    item { LiveScreenTabsItem(tabs, selectedTab, selectedCountry)(this) }
                    // Indices other than 0, 1 and 2 show categories.
                    when (selectedTab.intValue) {
                        0 -> forYouIndianTab(featured, sections, allChannels, onChannelClick)
                        1 -> allChannelsTab(allChannels, viewMode, onChannelClick)
                        2 -> countriesTab(allChannels, countries, selectedCountry, onChannelClick)
                        else -> categoriesTab(sections, onChannelClick)
                    }
                }
            }
        }
    }
}

/** Plays the channel's best stream (the one of its best quality, else the first) in the app's ExoPlayer player. */
fun playChannel(context: Context, channel: LiveChannel) {
    // Picks the first stream whose quality equals bestQuality, else the first stream. For example,
    // streams [SD, HD] give HD when bestQuality is HD and SD when bestQuality is null. A channel
    // with no streams makes first() throw NoSuchElementException.
    val stream = channel.streams.firstOrNull { it.quality == channel.bestQuality } ?: channel.streams.first()
    // The player receives the stream URL under filePath and the channel name under movieTitle.
    context.startActivity(Intent(context, OfflinePlayerActivity::class.java)
        .putExtra("filePath", stream.url).putExtra("movieTitle", channel.name))
}

/**
 * Adds a featured row, then one row per section, then a hot grid, in that order.
 */
private fun LazyListScope.forYouIndianTab(featured: List<LiveChannel>, sections: List<LiveSection>, allChannels: List<LiveChannel>, onChannelClick: (LiveChannel) -> Unit) {
    // The featured row is left out entirely when there are no featured channels.
    if (featured.isNotEmpty()) item(key = "featured") {
        SectionTitle("⭐ Featured")
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(featured.size, ForYouIndianTabKey({ (it as LiveChannel).id }, featured),
                ForYouIndianTabContentType(ForYouIndianTabNullType, featured)) { ForYouIndianTabContent(featured, onChannelClick)(this, it) }
        }
    }
    // Section rows are keyed section_<id>, so section ids must be unique among the sections.
    sections.forEach { section ->
        item(key = "section_${section.id}") {
            SectionTitle("${section.emoji} ${section.title}")
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Inside a section's row, channels are keyed by id, so a section must not list the
                // same channel twice.
                items(section.channels.size, { section.channels[it].id }) { ForYouIndianItemContent(section.channels, section, onChannelClick)(this, it) }
            }
        }
    }
    // Hot channels are cut into rows of three; for example, 7 hot channels give rows of 3, 3 and
    // 1.
    val hotRows = allChannels.filter { it.isHot }.chunked(3)
    // The title appears only when there is at least one hot channel; with none, channelGrid below
    // adds no rows.
    if (hotRows.isNotEmpty()) item(key = "hot") { SectionTitle("🔥 Hot Right Now") }
    // Row keys are "hot_" plus the row's first channel id, which keeps them apart from this tab's
    // "hot", "featured" and section_ keys.
    channelGrid(hotRows, ForYouIndianTabGridKey({ "hot_" + firstId(it) }, hotRows), ForYouIndianTabGridNullType) { ForYouIndianTabGridClick(onChannelClick, it) }
}

/**
 * Adds a toggle row, then the channels either as tiles or as a three-wide grid.
 */
private fun LazyListScope.allChannelsTab(allChannels: List<LiveChannel>, viewMode: MutableState<ViewMode>, onChannelClick: (LiveChannel) -> Unit) {
    item(key = "view_mode") {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${allChannels.size} channels", color = Color.White.copy(0.6f), fontSize = 13.sp, fontFamily = montserratMedium, modifier = Modifier.weight(1f))
            // The label names the mode a tap switches to: in LIST mode it reads "Grid".
            val next = if (viewMode.value == ViewMode.LIST) ViewMode.GRID else ViewMode.LIST
            Text(if (next == ViewMode.GRID) "Grid" else "List", color = LiveAccent, fontSize = 13.sp, fontFamily = montserratBold,
                modifier = Modifier.clickable { viewMode.value = next }.padding(6.dp))
        }
    }
    // A tap changes viewMode, which recomposes LiveScreen and rebuilds this tab's items in the
    // other mode.
    if (viewMode.value == ViewMode.LIST)
        // Tiles are keyed by channel id, so allChannels must not hold the same id twice.
        items(allChannels.size, AllChannelsTabKey({ (it as LiveChannel).id }, allChannels), { AllChannelsTabNullType(allChannels[it]) }) {
            ChannelListTile(allChannels[it], AllChannelsTabTileClick(onChannelClick, allChannels[it]))
        }
    else allChannels.chunked(3).let { rows ->
        channelGrid(rows, AllChannelsTabGridKey({ firstId(it) }, rows), AllChannelsTabGridNullType) { AllChannelsTabGridClick(onChannelClick, it) }
    }
}

/**
 * Adds a row of country chips, then the channels of the selected country, or all channels when no
 * country is selected.
 */
private fun LazyListScope.countriesTab(allChannels: List<LiveChannel>, countries: List<IptvCountry>, selectedCountry: MutableState<String?>, onChannelClick: (LiveChannel) -> Unit) {
    // Channels without a country name are skipped; for example, names [India, India, France, null]
    // give {India: 2, France: 1}.
    val channelCounts = allChannels.mapNotNull { it.countryName }.groupingBy { it }.eachCount()
    // Chips appear only for countries with at least one channel, in the order of countries. A
    // channel's country name that is missing from countries gets no chip.
    val names = countries.map { it.name }.filter { it in channelCounts }
    val onCountrySelected: (String?) -> Unit = { selectedCountry.value = it }
    item(key = "country_chips") {
        LazyRow(Modifier.padding(vertical = 8.dp), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first chip is built apart from the named chips and receives the whole channel
            // list.
            item { CountryChipItemContent(selectedCountry.value, onCountrySelected, allChannels)(this) }
            // Chips are keyed by country name, so a name repeated in countries would repeat a key.
            items(names.size, CountryChipRowItemKey({ it as String }, names), CountryChipRowItemContentType(CountryChipRowItemsContentTypeDefault, names)) {
                with(CountryChipItem(names, selectedCountry.value, allChannels, channelCounts, onCountrySelected)) { invoke(it) }
            }
        }
    }
    // With no selection every channel is shown; a selection that matches no channel shows an empty
    // list.
    val shown = selectedCountry.value?.let { country -> allChannels.filter { it.countryName == country } } ?: allChannels
    items(shown.size, CountriesTabKey({ (it as LiveChannel).id }, shown), { CountriesTabNullType(shown[it]) }) {
        ChannelListTile(shown[it], CountriesTabChannelClick(onChannelClick, shown[it]))
    }
}

/**
 * For each section, adds a title with its channel count, then the section's channels as tiles.
 */
private fun LazyListScope.categoriesTab(sections: List<LiveSection>, onChannelClick: (LiveChannel) -> Unit) {
    sections.forEach { section ->
        item(key = "category_${section.id}") { SectionTitle("${section.emoji} ${section.title} (${section.channels.size})") }
        // A channel can sit in several sections, so its key names the section too.
        items(section.channels.size, CategoriesTabKey({ "${section.id}/${(it as LiveChannel).id}" }, section.channels),
            { CategoriesTabNullType(section.channels[it]) }) {
            ChannelListTile(section.channels[it], CategoriesTabChannelClick(onChannelClick, section.channels[it]))
        }
    }
}

/**
 * Takes a grid row as Any, casts it to a list and returns its first channel's id. Rows from
 * chunked are never empty, so first() always finds a channel.
 */
private fun firstId(row: Any?) = ((row as List<*>).first() as LiveChannel).id

/** Rows of up to three grid cells; a vertical grid can't sit inside the screen's list. */
private fun LazyListScope.channelGrid(rows: List<List<LiveChannel>>, key: (Int) -> Any, contentType: (Any?) -> Any?, onClick: (LiveChannel) -> () -> Unit) {
    // Adds one lazy item per row, keyed by the caller's key function; the content-type function
    // receives the row itself, not its index.
    items(rows.size, key, { contentType(rows[it]) }) { i ->
        Row(Modifier.padding(horizontal = 16.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each card gets an equal weight, so three cards split the width evenly.
            rows[i].forEach { ChannelGridCard(it, onClick(it), Modifier.weight(1f)) }
            // A short last row is padded with spacers so its cards keep a third of the width; for
            // example, a row of 1 gets 2 spacers.
            repeat(3 - rows[i].size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/**
 * Section heading used by the For You and Categories tabs.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(title, color = Color.White, fontSize = 16.sp, fontFamily = montserratBold, modifier = Modifier.padding(start = 16.dp, top = 18.dp, bottom = 10.dp))
}

/**
 * Screen title with the total channel count underneath.
 */
@Composable
fun CleanHeader(totalCount: Int) {
    Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)) {
        Text("Live TV", color = Color.White, fontSize = 26.sp, fontFamily = montserratBold)
        Text("$totalCount channels", color = Color.White.copy(0.5f), fontSize = 13.sp, fontFamily = montserratMedium)
    }
}

/**
 * Search field that shows a hint under the text while the query is empty and a clear icon while it
 * is not; the caller owns the query text.
 */
@Composable
fun PremiumSearchBar(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp).fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(0.06f)).border(0.5.dp, Color.White.copy(0.1f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Search, null, tint = Color.White.copy(0.5f))
        Spacer(Modifier.width(10.dp))
        Box(Modifier.weight(1f)) {
            // The hint and the text field share one Box, so the hint draws underneath the empty
            // field.
            if (query.isEmpty()) Text("Search channels, countries, categories", color = Color.White.copy(0.35f), fontSize = 14.sp, fontFamily = montserratMedium)
            BasicTextField(query, onQueryChange, Modifier.fillMaxWidth(), singleLine = true, cursorBrush = SolidColor(LiveAccent),
                textStyle = TextStyle(color = Color.White, fontSize = 14.sp, fontFamily = montserratMedium))
        }
        // The clear icon calls onClear and appears only while there is text.
        if (query.isNotEmpty()) Icon(Icons.Filled.Close, "Clear search", Modifier.clickable(onClick = onClear), tint = Color.White.copy(0.6f))
    }
}

/**
 * Renders as, for example, 3 results for "news".
 */
@Composable
fun SearchResultsHeader(count: Int, query: String) {
    Text("$count results for \"$query\"", color = Color.White.copy(0.6f), fontSize = 13.sp, fontFamily = montserratMedium,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

/**
 * Shown by the search branch when the query matches no channel.
 */
@Composable
fun EmptySearchState(query: String) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("📡", fontSize = 40.sp)
        Text("No channels found for \"$query\"", color = Color.White.copy(0.6f), fontSize = 14.sp, fontFamily = montserratMedium)
    }
}

/**
 * Horizontal tab strip. The element value is ignored, and each item helper receives the whole tab
 * list and its own index.
 */
@Composable
fun GlassTabBar(tabs: List<String>, selectedTab: Int, onTabSelected: (Int) -> Unit) {
    LazyRow(Modifier.padding(vertical = 8.dp), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        itemsIndexed(tabs) { i, _ -> GlassTabBarItem(tabs, selectedTab, onTabSelected)(this, i) }
    }
}

/** The channel's logo over its initial, which shows while there is no logo. */
@Composable
private fun ChannelLogo(channel: LiveChannel, size: Int, accent: Color = LiveAccent) {
    // The letter is drawn first and the logo image over it, following Box order. The letter's size
    // is size / 2.5, so a size of 48 gives 19.2 sp.
    Box(Modifier.size(size.dp).clip(RoundedCornerShape(10.dp)).background(accent.copy(0.18f)), contentAlignment = Alignment.Center) {
        // An empty name gives an empty letter.
        Text(channel.name.take(1), color = accent, fontSize = (size / 2.5).sp, fontFamily = montserratBold)
        if (channel.logoUrl != null) AsyncImage(channel.logoUrl, null, Modifier.fillMaxSize().padding(6.dp))
    }
}

/**
 * Joins the flag and country name with a space and leaves out null parts. Only a name gives
 * "India", and neither gives an empty string.
 */
private fun LiveChannel.place() = listOfNotNull(countryFlag, countryName).joinToString(" ")

@Composable
fun ChannelListTile(channel: LiveChannel, onClick: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 5.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(LiveCard).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChannelLogo(channel, 48)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontSize = 14.sp, fontFamily = montserratBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Joins place and best quality with " · ", for example "India · HD"; a null quality
            // leaves only the place.
            Text(listOfNotNull(channel.place(), channel.bestQuality).joinToString(" · "), color = Color.White.copy(0.5f), fontSize = 12.sp, fontFamily = montserratMedium, maxLines = 1)
        }
        // Viewer count at the right edge of the tile.
        Text("👁 ${channel.viewerCount}", color = Color.White.copy(0.5f), fontSize = 11.sp, fontFamily = montserratMedium)
    }
}

/**
 * Wide card with a gradient background: the logo and a LIVE label on one line, then the name and a
 * subtitle.
 */
@Composable
fun WideChannelCard(channel: LiveChannel, onClick: () -> Unit) {
    Column(
        Modifier.width(260.dp).clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF2A1240), LiveCard))).clickable(onClick = onClick).padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChannelLogo(channel, 56)
            // The weighted spacer pushes the LIVE label to the far right.
            Spacer(Modifier.weight(1f))
            Text("● LIVE", color = Color(0xFFFF5252), fontSize = 11.sp, fontFamily = montserratBold)
        }
        Spacer(Modifier.height(12.dp))
        Text(channel.name, color = Color.White, fontSize = 16.sp, fontFamily = montserratBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The subtitle joins place, quality and viewer count with " · ".
        Text(listOfNotNull(channel.place(), channel.bestQuality, "👁 ${channel.viewerCount}").joinToString(" · "), color = Color.White.copy(0.55f), fontSize = 12.sp, fontFamily = montserratMedium, maxLines = 1)
    }
}

/**
 * Narrow card whose accent color tints the logo and the border.
 */
@Composable
fun CompactChannelCard(channel: LiveChannel, accent: Color, onClick: () -> Unit) {
    Column(
        Modifier.width(112.dp).clip(RoundedCornerShape(12.dp)).background(LiveCard).border(0.5.dp, accent.copy(0.3f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ChannelLogo(channel, 52, accent)
        Spacer(Modifier.height(8.dp))
        Text(channel.name, color = Color.White, fontSize = 12.sp, fontFamily = montserratBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // An empty string when there is no flag, so the text line is still laid out.
        Text(channel.countryFlag ?: "", fontSize = 12.sp)
    }
}

/**
 * Takes a modifier so channelGrid can give each card its share of the row.
 */
@Composable
fun ChannelGridCard(channel: LiveChannel, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(LiveCard).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ChannelLogo(channel, 44)
        Spacer(Modifier.height(6.dp))
        Text(channel.name, color = Color.White, fontSize = 11.sp, fontFamily = montserratBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Joins flag and quality with a space and drops null parts.
        Text(listOfNotNull(channel.countryFlag, channel.bestQuality).joinToString(" "), color = Color.White.copy(0.5f), fontSize = 10.sp, maxLines = 1)
    }
}
