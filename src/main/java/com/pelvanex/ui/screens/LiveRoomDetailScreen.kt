/*
 * Renders a live-streaming room's detail page in Jetpack Compose: a fixed header with a back
 * button and a live/idle pill, a scrolling stack of cards, and a fixed footer with two stream
 * buttons. The cards cover room info, share-code editing, two role cards, play-mode chips,
 * reception toggles with a cooldown picker, and a script preview. Selections, toggles and the
 * edited share code are held in remembered state inside the screen. User actions leave only
 * through the callback parameters, so the caller owns persistence and navigation. Two plain
 * functions turn checklist text lines into drafts with a category and read a bought quantity out
 * of a checklist body.
 */
package com.pelvanex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PictureInPictureAlt
import androidx.compose.material.icons.outlined.Podcasts
import androidx.compose.material.icons.outlined.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.pelvanex.ui.theme.ThemeTokens

/**
 * Seven labels for the play-mode chips, addressed by position through modeIndex. Being internal,
 * other files in the module can read it too.
 */
internal val playModes = listOf("全拟人", "全自由", "半自由", "助播模式", "碎片音频", "音频二创", "关闭讲货(纯接待)")
/**
 * Four cooldown labels; the screen stores only the chosen position in coolIndex, not the label
 * text.
 */
private val cools = listOf("实时", "1分", "2分", "3分")

/**
 * The opt-in is needed because FlowRow is an experimental layout API. Every parameter has a
 * default, so the screen can be called with no arguments and shows the fallback name and the idle
 * state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LiveRoomDetailScreen(
    roomName: String = "",
    shareCode: String = "",
    isLive: Boolean = false,
    showManage: Boolean = true,
    onBack: () -> Unit = {},
    onCopyCode: (String) -> Unit = {},
    onSwitchHost: () -> Unit = {},
    onSwitchCohost: () -> Unit = {},
    onSaveShareCode: (String) -> Unit = {},
    onDelete: () -> Unit = {},
    onSettingChange: (String) -> Unit = {},
    onStop: () -> Unit = {},
    onCallingChange: (Boolean) -> Unit = {},
) {
    // ifBlank covers both "" and whitespace-only names such as "   ", and both show the fallback
    // label.
    val name = roomName.ifBlank { "还没有直播间" }
    // Keyed on shareCode, so edits survive recomposition while the parent keeps passing the same
    // code. Example: the parent passes "A" and the user types "AB"; a recomposition with "A" keeps
    // "AB", but a new value "C" resets the field to "C".
    val code = remember(shareCode) { mutableStateOf(shareCode) }
    // Kept as the state object rather than delegated with by, because the object itself is handed
    // to the chip builder and read in the caption below.
    val modeIndex = remember { mutableIntStateOf(0) }
    // Starts at 2, so the third cooldown label is selected on first show.
    var coolIndex by remember { mutableIntStateOf(2) }
    // These three toggles and the indices above use remember with no key: they persist across
    // recompositions but start over at their defaults when the screen leaves composition.
    val welcomeEnabled = remember { mutableStateOf(true) }
    val smartReply = remember { mutableStateOf(true) }
    val hourlyChime = remember { mutableStateOf(true) }

    // The root column has three parts: a fixed header row, a weighted scroll area and a fixed
    // footer row. Only the middle part scrolls.
    Column(
        modifier = Modifier.fillMaxSize().background(ThemeTokens.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 40dp size and the click come before the 10dp padding, so the tap target is 40dp
            // while the icon draws in the inner 20dp (40 − 2 × 10).
            Icon(imageVector = Icons.Outlined.ArrowBackIosNew, contentDescription = "返回", modifier = Modifier.size(40.dp).clickable(onClick = onBack).padding(10.dp), tint = ThemeTokens.textMuted)
            Text(text = "直播间详情", color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = "ZS8H2K4M",
                modifier = Modifier.padding(start = 8.dp).clip(ThemeTokens.radiusSmall).background(ThemeTokens.surfaceCardSubtle).padding(horizontal = 8.dp, vertical = 2.dp),
                color = ThemeTokens.textDim,
                fontSize = 11.sp,
            )
            // The weighted spacer takes all free width and pushes the status pill to the right
            // edge.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier.clip(CircleShape).background(ThemeTokens.surfaceCardSubtle).padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // isLive picks the dot color here and both the label and its color on the next
                // line, so the two always agree.
                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(if (isLive) ThemeTokens.liveRed else ThemeTokens.textDim))
                Text(text = if (isLive) "推流中" else "未开播", modifier = Modifier.padding(start = 6.dp), color = if (isLive) ThemeTokens.liveRed else ThemeTokens.textDim, fontSize = 11.sp)
            }
        }

        // weight(1f) gives this column whatever height the header and footer leave, which keeps
        // the footer pinned to the bottom while the cards scroll.
        Column(
            modifier = Modifier.weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            /** room info card */
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .padding(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(
                        modifier = Modifier.clip(ThemeTokens.radiusSmall).background(ThemeTokens.surfaceCardSubtle).padding(horizontal = 8.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(imageVector = Icons.Outlined.Podcasts, contentDescription = null, modifier = Modifier.size(13.dp), tint = ThemeTokens.goldLight)
                        Text(text = "专线推流已锁", modifier = Modifier.padding(start = 4.dp), color = ThemeTokens.goldLight, fontSize = 11.sp)
                    }
                    Text(text = "席位到期: 26-10-16", modifier = Modifier.padding(start = 8.dp), color = ThemeTokens.textDim, fontSize = 11.sp)
                }
                Text(text = name, modifier = Modifier.padding(top = 8.dp), color = ThemeTokens.textIvory, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(imageVector = Icons.Outlined.Link, contentDescription = null, modifier = Modifier.size(15.dp), tint = ThemeTokens.textDim)
                    Text(text = "绑定抖音：把分享口令贴在下面", modifier = Modifier.padding(start = 4.dp), color = ThemeTokens.textDim, fontSize = 12.sp)
                }
                // tapping the code pill hands the code to the copy callback
                Row(
                    modifier = Modifier.padding(top = 10.dp)
                        .clip(ThemeTokens.radiusSmall)
                        .background(ThemeTokens.surfaceCardSubtle)
                        .clickable { onCopyCode("ZS8H2K4M") }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "ZS8H2K4M", color = ThemeTokens.goldPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Icon(imageVector = Icons.Outlined.ContentCopy, contentDescription = "复制", modifier = Modifier.padding(start = 4.dp).size(14.dp), tint = ThemeTokens.goldLight)
                }
            }

            // When showManage is false the whole card is skipped. code is remembered above this
            // branch, so typed text survives hiding and showing the card.
            if (showManage) {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .clip(ThemeTokens.radiusMedium)
                        .background(ThemeTokens.surfaceCard)
                        .padding(16.dp),
                ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Text(text = "直播间管理", modifier = Modifier.weight(1f), color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text(text = "一台手机仅 1 个机位", color = ThemeTokens.textDim, fontSize = 11.sp)
                    }
                    Text(text = "直播间分享链接（贴抖音分享口令，启动前必填）", modifier = Modifier.padding(start = 0.dp, top = 10.dp, bottom = 6.dp), color = ThemeTokens.textDim, fontSize = 11.sp)
                    // heightIn sets only a minimum, so the box is at least 52dp tall and grows
                    // when a pasted code wraps onto more lines.
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .clip(ThemeTokens.radiusDefault)
                            .background(ThemeTokens.surfaceCardSubtle)
                            .padding(10.dp),
                    ) {
                        // The placeholder is drawn first in the Box, so the text field lies over
                        // it. It disappears as soon as code holds any character, even a single
                        // space.
                        if (code.value.isEmpty()) Text(text = "粘贴分享口令，例如 7- #在抖音…", color = ThemeTokens.textDim, fontSize = 12.sp)
                        // take(120) keeps at most the first 120 UTF-16 chars. A 150-char paste is
                        // cut to 120, and because value reads the same state, the field shows the
                        // cut text at once.
                        BasicTextField(
                            value = code.value,
                            onValueChange = { code.value = it.take(120) },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = ThemeTokens.textIvory, fontSize = 12.sp),
                            cursorBrush = SolidColor(ThemeTokens.goldPrimary),
                        )
                    }
                    // save + delete row
                    Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Save passes the text as currently typed, which may differ from the
                        // shareCode parameter. The field is not cleared afterwards, and only a new
                        // shareCode from the caller resets it through the key on code.
                        Box(
                            modifier = Modifier.weight(1f).height(40.dp)
                                .clip(ThemeTokens.radiusDefault)
                                .background(ThemeTokens.surfaceCardSubtle)
                                .border(1.dp, ThemeTokens.borderSubtle, ThemeTokens.radiusDefault)
                                .clickable { onSaveShareCode(code.value) },
                            contentAlignment = Alignment.Center,
                        ) { Text(text = "保存分享口令", color = ThemeTokens.goldLight, fontSize = 13.sp) }
                        // One tap calls onDelete directly, with no confirmation step on this
                        // screen.
                        Box(
                            modifier = Modifier.weight(1f).height(40.dp)
                                .clip(ThemeTokens.radiusDefault)
                                .background(ThemeTokens.liveRedAlpha)
                                .border(1.dp, ThemeTokens.liveRed, ThemeTokens.radiusDefault)
                                .clickable(onClick = onDelete),
                            contentAlignment = Alignment.Center,
                        ) { Text(text = "删除直播间", color = ThemeTokens.liveRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                    }
                }
            }

            /** role matrix — 双星协同 */
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row {
                    Text(text = "双星协同 · 角色矩阵", modifier = Modifier.weight(1f), color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(text = "智能防抢话互锁", color = ThemeTokens.textDim, fontSize = 11.sp)
                }
                // Both cards take weight(1f), so they split the row width equally after the 10dp
                // gap. Tapping the first calls onSwitchHost and the second onSwitchCohost; their
                // action texts are fixed labels, not state.
                Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    RoleCard(
                        modifier = Modifier.weight(1f),
                        name = "林夏",
                        role = "主控讲货",
                        desc = "温和高贵 · 沉稳熟茶腔",
                        action = "换声",
                        onClick = onSwitchHost,
                    )
                    RoleCard(
                        modifier = Modifier.weight(1f),
                        name = "周扬",
                        role = "协同接待",
                        desc = "阳光谦逊 · 提问接话报时",
                        action = "待命中",
                        onClick = onSwitchCohost,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 10.dp)
                        .fillMaxWidth()
                        .clip(ThemeTokens.radiusDefault)
                        .background(ThemeTokens.surfaceCardSubtle)
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(imageVector = Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(15.dp), tint = ThemeTokens.goldLight)
                    Text(text = "双人规则：助播负责欢迎、报时与插问；主播负责讲货，不重复抢答。", modifier = Modifier.padding(start = 6.dp), color = ThemeTokens.textDim, fontSize = 11.sp)
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row {
                    Text(text = "播控发挥模式", modifier = Modifier.weight(1f), color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // The count is a literal and does not follow playModes.size, so this text must
                    // change along with the list.
                    Text(text = "7 种工况可切", color = ThemeTokens.goldLight, fontSize = 11.sp)
                }
                // FlowRow wraps the chips onto further lines when the width is short. The builder
                // receives the MutableIntState itself, so the selected index can be both read and
                // written through it.
                FlowRow(
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .clip(ThemeTokens.radiusMedium)
                        .background(ThemeTokens.surfaceCard)
                        .padding(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    content = liveRoomDetailScreenModeChips(modeIndex),
                )
                // Indexing is always in range because modeIndex starts at 0 and is only ever set to
                // an index taken from playModes in the chips above. The sentence after the mode
                // name is the same for every mode.
                Text(text = "当前 ${playModes[modeIndex.intValue]}：主控连续逐句讲稿，助播穿插答疑与整点报时", modifier = Modifier.padding(start = 0.dp, top = 8.dp), color = ThemeTokens.textDim, fontSize = 12.sp)
            }

            /** settings card */
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row {
                    Text(text = "接待与公屏规则", modifier = Modifier.weight(1f), color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(text = "即时响应控制", color = ThemeTokens.textDim, fontSize = 11.sp)
                }
                // Each row gets the current value plus a lambda that flips it, so the state stays
                // here and CheckLine holds none. A tap flips the value, which recomposes the row
                // with the new look.
                CheckLine("进房欢迎", "进房念昵称礼貌问候，同ID去重", welcomeEnabled.value) { welcomeEnabled.value = !welcomeEnabled.value }
                CheckLine("智能回复（提问接话）", "依托知识库，助播短促自然应答", smartReply.value) { smartReply.value = !smartReply.value }
                CheckLine("整点报时与活动倒计时", "正点自然穿插时间与活动提醒", hourlyChime.value) { hourlyChime.value = !hourlyChime.value }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "接话冷却", modifier = Modifier.weight(1f), color = ThemeTokens.textDim, fontSize = 12.sp)
                    Row(
                        modifier = Modifier
                            .clip(ThemeTokens.radiusDefault)
                            .background(ThemeTokens.surfaceCardSubtle)
                            .padding(2.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // i is a fresh value on each pass, so each chip's click lambda captures
                        // its own index. Tapping the fourth chip sets coolIndex to 3, and the
                        // recomposition moves the gold fill to it.
                        for (i in cools.indices) {
                            val label = cools[i]; val act = (i == coolIndex)
                            Text(
                                text = label,
                                modifier = Modifier
                                    .clip(ThemeTokens.radiusSmall)
                                    .background(if (act) ThemeTokens.goldPrimary else Color.Transparent)
                                    .clickable { coolIndex = i }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                color = if (act) Color(0xFF402D00) else ThemeTokens.textDim,
                                fontSize = 11.sp,
                            )
                        }
                    }
                }
                Text(text = "过滤黑名单: 老周 | 同行测评 | 广告", color = ThemeTokens.textDim, fontSize = 12.sp)
            }

            /** script card */
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCard)
                    .padding(14.dp),
            ) {
                Row {
                    Text(text = "话术与标的配置", modifier = Modifier.weight(1f), color = ThemeTokens.textIvory, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(text = "核心参考话术", color = ThemeTokens.textDim, fontSize = 11.sp)
                }
                // The script preview is fixed text. Its 18sp line height on 12sp text spreads the
                // wrapped lines for reading.
                Text(text = "欢迎来到山序茶业直播间，今天带来的是核心产区陈年熟普。十年勐海金芽纯干仓醇化，汤感厚糯如米汤，入口甜润无堆味。", modifier = Modifier.padding(top = 8.dp).fillMaxWidth().clip(ThemeTokens.radiusDefault).background(ThemeTokens.surfaceCardSubtle).padding(10.dp), color = ThemeTokens.textIvory, fontSize = 12.sp, lineHeight = 18.sp)
                Text(text = "已开启按自然停顿逐句切分", modifier = Modifier.padding(top = 6.dp), color = ThemeTokens.textDim, fontSize = 11.sp)
            }
            // Added to the column's 12dp spacing, this leaves a 20dp gap between the last card and
            // the footer.
            Spacer(modifier = Modifier.height(8.dp))
        }

        /** footer bar — stream toggle + floating control */
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(Color(0xF2161820))
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clickable(enabled = isLive) turns off both the tap and its ripple when not live, and
            // the check inside the lambda repeats the same test. A tap while live reports
            // onCallingChange(true) only and does not call onStop.
            Row(
                modifier = Modifier.height(44.dp)
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.surfaceCardSubtle)
                    .clickable(enabled = isLive) { if (isLive) onCallingChange(true) }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(imageVector = Icons.Outlined.PowerSettingsNew, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (isLive) ThemeTokens.liveRed else ThemeTokens.textDim)
                Text(text = if (isLive) "中断推流" else "未开播", modifier = Modifier.padding(start = 4.dp), color = if (isLive) ThemeTokens.liveRed else ThemeTokens.textDim, fontSize = 13.sp)
            }
            // weight(1f) gives this button all the row width left after the left button and the
            // 12dp gap.
            Row(
                modifier = Modifier.weight(1f).height(44.dp)
                    .clip(ThemeTokens.radiusMedium)
                    .background(ThemeTokens.goldPrimary)
                    .clickable {
                        // When not live, onCallingChange(false) is reported before onStop. When
                        // live, only onStop runs, so callers can rely on that order in the idle
                        // case.
                        if (!isLive) onCallingChange(false)
                        onStop()
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "查看实时悬浮窗中控", color = Color(0xFF402D00), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Icon(imageVector = Icons.Outlined.PictureInPictureAlt, contentDescription = null, modifier = Modifier.padding(start = 4.dp).size(18.dp), tint = Color(0xFF402D00))
            }
        }
    }
}

/**
 * Holds no state: the caller owns checked and decides what onCheckedChange does. Both the box fill
 * and the title color follow checked.
 */
@Composable
private fun CheckLine(title: String, desc: String, checked: Boolean, onCheckedChange: () -> Unit) {
    // padding comes before clickable, so the tap area is the row minus its 4dp top and bottom
    // padding. It covers both the box and the texts.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onCheckedChange), verticalAlignment = Alignment.Top) {
        // The box switches fill with checked, and the icon inside is drawn only when checked is
        // true, so an unchecked box is empty.
        Box(
            modifier = Modifier.size(20.dp).clip(RoundedCornerShape(6.dp)).background(if (checked) ThemeTokens.goldPrimary else ThemeTokens.surfaceCardSubtle),
            contentAlignment = Alignment.Center,
        ) { if (checked) Icon(imageVector = Icons.Outlined.Link, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color(0xFF402D00)) }
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(text = title, color = if (checked) ThemeTokens.textIvory else ThemeTokens.textDim, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Text(text = desc, color = ThemeTokens.textDim, fontSize = 10.sp)
        }
    }
}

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

/**
 * The caller's modifier comes first, so a weight passed in sizes the card before clipping.
 * clickable follows clip, so the ripple keeps the rounded corners, and padding comes after
 * clickable, so taps on the padding still count.
 */
@Composable
private fun RoleCard(
    name: String,
    role: String,
    desc: String,
    action: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(ThemeTokens.radiusMedium)
            .background(ThemeTokens.surfaceCard)
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(
            text = name,
            color = ThemeTokens.textIvory,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = role,
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.goldLight,
            fontSize = 10.sp
        )
        Text(
            text = desc,
            modifier = Modifier.padding(top = 4.dp),
            color = ThemeTokens.textDim,
            fontSize = 11.sp
        )
        Text(
            text = action,
            modifier = Modifier.padding(top = 8.dp),
            color = ThemeTokens.goldLight,
            fontSize = 11.sp
        )
    }
}

/**
 * Trims the line, returns null for blank input and then tests keyword groups from top to bottom;
 * the first match sets the category. Chinese keywords are matched as exact substrings and English
 * ones ignore case. The name keeps the whole trimmed line, and unitPrice is always the string
 * "0.00".
 */
internal fun parseChecklistLine(rawLine: String): ChecklistLineDraft? {
    val normalizedLine = rawLine.trim()
    if (normalizedLine.isBlank()) return null
    // Order decides ties. Example: " 紅酒醬 " trims to "紅酒醬" and contains 酒, so it becomes 酒水 before
    // the 醬 branch is reached. "Zip Bag" matches zip without regard to case and becomes 包材.
    return when {
        normalizedLine.contains("食譜") || normalizedLine.contains("recipe", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "食譜", unitPrice = "0.00")
        normalizedLine.contains("酒") || normalizedLine.contains("wine", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "酒水", unitPrice = "0.00")
        normalizedLine.contains("酸奶") || normalizedLine.contains("yogurt", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "乳製品", unitPrice = "0.00")
        normalizedLine.contains("醬") || normalizedLine.contains("sauce", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "調味料", unitPrice = "0.00")
        normalizedLine.contains("袋") || normalizedLine.contains("zip", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "包材", unitPrice = "0.00")
        // Reached only when no earlier branch matched. Example: "海鹽 500g" has no earlier keyword
        // and is filed as 調味料 here.
        normalizedLine.contains("鹽") || normalizedLine.contains("醬油") || normalizedLine.contains("sauce", ignoreCase = true) -> ChecklistLineDraft(name = normalizedLine, category = "調味料", unitPrice = "0.00")
        // A meat or vegetable line with an earlier keyword goes elsewhere. Example: "牛肉醬" matches
        // 醬 above and becomes 調味料, not 蔬果肉蛋.
        normalizedLine.contains("菜") || normalizedLine.contains("蔬") || normalizedLine.contains("蛋") || normalizedLine.contains("肉") || normalizedLine.contains("魚") -> ChecklistLineDraft(name = normalizedLine, category = "蔬果肉蛋", unitPrice = "0.00")
        else -> ChecklistLineDraft(name = normalizedLine, category = "其他", unitPrice = "0.00")
    }
}

/**
 * Splits the body on " · " and trims each part, then takes the digits after 購 and a lowercase x or
 * × at the start of the part, allowing spaces. The first part that yields an Int wins. Example:
 * "雞蛋 · 購 ×3 · 備註" gives 3. An uppercase X, or digits after other text, give no match. Digits too
 * large for Int make toIntOrNull return null, so a later part can still supply the value. With no
 * match at all the result is null.
 */
internal fun parseBoughtQtyFromChecklistBody(body: String): Int? = body.split(" · ").mapNotNull { part ->

        Regex("""^\s*購\s*[x×]\s*(\d+)""").find(part.trim())
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()
    }.firstOrNull()

private fun MutableState<String>.set(value: String) {
    this.value = value
}

private fun MutableIntState.set(value: Int) {
    intValue = value
}

class LiveEvent

class LiveRoomItemUi

class LiveRoomParticipantUi

class CloudProvider

class LiveParticipantRowUi

/**
 * All three fields are strings. parseChecklistLine keeps the price as the text "0.00" rather than
 * a number, so callers must parse it before doing arithmetic.
 */
data class ChecklistLineDraft(val name: String, val category: String, val unitPrice: String)
