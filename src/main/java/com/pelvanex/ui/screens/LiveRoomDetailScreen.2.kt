package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelvanex.ui.theme.ThemeTokens

data class LiveRoomDetailTapState(
    val bingoShown: Boolean,
    val yahooShown: Boolean,
    val summaryShown: Boolean,
    val exportSharedList: Boolean,
    val exportManagerMode: Boolean,
    val exportRoomMode: Boolean,
    val exportCopied: Boolean,
    val groupBalanceFilter: Int
)

@Composable
fun LiveRoomDetailScreen(
    event: LiveEvent,
    items: List<LiveRoomItemUi>,
    participants: List<LiveRoomParticipantUi>,
    statusText: String,
    syncProvider: CloudProvider,
    isCloudLoading: Boolean,
    isFxLoading: Boolean,
    isTranslating: Boolean,
    highlightedChecklistKeys: Set<String>,
    onHighlightedChecklistKeysChange: (Set<String>) -> Unit,
    onTranslateText: (String) -> Unit,
    translatedText: String?,
    participantNames: List<String>,
    canManageItems: Boolean,
    canExportReference: Boolean,
    canConfirmShopping: Boolean,
    canConfirmPurchase: Boolean,
    exportRecipients: List<String>,
    payerName: String,
    guestName: String,
    activityRows: List<Pair<String, String?>>,
    participantRowsDisplay: List<LiveParticipantRowUi>,
    selectedGroupBalanceValue: String?,
    onSetSelectedGroupBalance: (String?) -> Unit,
    onRefreshSyncNow: () -> Unit,
    onUpdateSettlementStatus: () -> Unit,
    onClearFinishedEventAndOpenEventList: () -> Unit,
    onOpenSyncCenter: () -> Unit,
    onDeleteSharedRoom: () -> Unit,
    onSaveAliasForPerson: (String) -> Unit,
    onOpenExportHint: () -> Unit,
    onOpenShareDraftBox: () -> Unit,
    onOpenShareDraftHistory: () -> Unit,
    onCopyShareDraft: () -> Unit,
    onShareShareDraft: () -> Unit,
    onItemCategoryChanged: (String) -> Unit,
    onItemCurrencyChanged: (String) -> Unit,
    onOpenExportFlow: () -> Unit,
    onAddItemClick: () -> Unit,
    onBack: () -> Unit
) {
}

@Composable
fun LiveRoomExportActionsCard(
    hasItems: Boolean,
    hasParticipants: Boolean,
    canConfirmShopping: Boolean,
    canConfirmPurchase: Boolean,
    canExportReference: Boolean,
    onExportShoppingNotes: () -> Unit,
    onExportPurchaseRecord: () -> Unit,
    onExportVoucherPlan: () -> Unit,
    onExportLedgerDraft: () -> Unit,
    onShareExportDraft: () -> Unit,
    onOpenHint: () -> Unit,
    onOpenExportFlow: () -> Unit
) {
}

@Composable
fun LiveRoomStatsCard(itemCount: Int, unresolvedCount: Int, activeMembers: Int, onAddItemClick: () -> Unit) {
}

@Composable
fun LiveRoomParticipantsCard(participants: List<LiveRoomParticipantUi>) {
}

@Composable
private fun RoleCard(
    title: String,
    badge: String,
    description: String,
    footer: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background and clickable, so both the fill and the press ripple follow the
    // rounded shape. Padding is applied last, so it sits inside the clickable area and the whole
    // card responds to taps.
    Column(
        modifier = modifier
            .clip(ThemeTokens.radiusMedium)
            .background(ThemeTokens.surfaceCard)
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(
            text = title,
            color = ThemeTokens.textIvory,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = badge,
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.goldLight,
            fontSize = 10.sp
        )
        Text(
            text = description,
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.textDim,
            fontSize = 11.sp
        )
        Text(
            text = footer,
            modifier = Modifier.padding(top = 8.dp),
            color = ThemeTokens.goldLight,
            fontSize = 11.sp
        )
    }
}

/**
 * Returns null for empty or whitespace-only input. Any other input always gives a draft with the
 * trimmed line as its name and a unit price of "0.00".
 */
internal fun parseChecklistLine(rawLine: String): ChecklistLineDraft? {
    val normalizedLine = rawLine.trim()
    if (normalizedLine.isBlank()) return null
    // Branches run top to bottom and the first match wins, so their order decides the category.
    // For example, "wine sauce" lands in 酒水, not 調味料. English keywords ignore case; Chinese
    // keywords are plain substring checks.
    return when {
        normalizedLine.contains("食譜") || normalizedLine.contains("recipe", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "食譜", unitPrice = "0.00")
        normalizedLine.contains("酒") || normalizedLine.contains("wine", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "酒水", unitPrice = "0.00")
        normalizedLine.contains("酸奶") || normalizedLine.contains("yogurt", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "乳製品", unitPrice = "0.00")
        normalizedLine.contains("醬") || normalizedLine.contains("sauce", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "調味料", unitPrice = "0.00")
        normalizedLine.contains("袋") || normalizedLine.contains("zip", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "包材", unitPrice = "0.00")
        normalizedLine.contains("鹽") || normalizedLine.contains("醬油") || normalizedLine.contains("sauce", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "調味料", unitPrice = "0.00")
        normalizedLine.contains("菜") || normalizedLine.contains("蔬") || normalizedLine.contains("蛋") || normalizedLine.contains("肉") || normalizedLine.contains("魚") -> ChecklistLineDraft(name = normalizedLine, category = "蔬果肉蛋", unitPrice = "0.00")
        else -> ChecklistLineDraft(name = normalizedLine, category = "其他", unitPrice = "0.00")
    }
}

/**
 * Splits on " · " and returns the count from the first part that matches. For example, "蘋果 · 購 × 3
 * · 備註" gives 3. Returns null when no part matches.
 */
internal fun parseBoughtQtyFromChecklistBody(body: String): Int? = body.split(" · ").mapNotNull { part ->

        Regex("""^\s*購\s*[x×]\s*(\d+)""").find(part.trim())
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()
    }.firstOrNull()
