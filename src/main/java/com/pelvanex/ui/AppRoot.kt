/*
 * Shows one screen at a time, chosen by the model's current route, inside a full-size box, and
 * turns each screen's callbacks into model updates and route changes. Back presses are handled
 * only on some routes, each of which returns to a fixed parent route. After an action changes the
 * model, the model's notice is shown as a toast. Login and card redemption show it only when the
 * route has not changed, so no toast appears once the action has moved to another screen.
 */
package com.pelvanex.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.pelvanex.ui.screens.HomeScreen
import com.pelvanex.ui.screens.LiveRoomDetailScreen
import com.pelvanex.ui.screens.LiveRoomListScreen
import com.pelvanex.ui.screens.LoginScreen
import com.pelvanex.ui.screens.ProfileCenterScreen

@Composable
fun AppRoot(model: GateViewModel) {
    val context = LocalContext.current
    // Back is intercepted only on these six routes; Login, Forgot, Home, Live and Me leave back
    // presses to the default handling.
    BackHandler(enabled = model.route == Route.Register || model.route == Route.Room || model.route == Route.Clone || model.route == Route.Script || model.route == Route.OnAir || model.route == Route.Card) {
        // Register goes back to Login, Card to Me and Room to Live, while Clone, Script and OnAir
        // fall to the else branch and go Home.
        model.open(
            when (model.route) {
                Route.Register -> Route.Login
                Route.Card -> Route.Me
                Route.Room -> Route.Live
                else -> Route.Home
            },
        )
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (model.route) {
            // The phone and password are copied into the model before submitLogin is called; the
            // notice is toasted only if the route is still Login afterwards.
            Route.Login -> LoginScreen(
                onLogin = { phone, password -> model.phone = phone; model.password = password; model.submitLogin(); if (model.route == Route.Login) toast(context, model.notice) },
                onRegister = { model.open(Route.Register) },
                onForgot = { model.open(Route.Forgot) },
            )

            Route.Register -> RegisterScreen(model)

            Route.Forgot -> ForgotScreen(model)
            // The Home streaming flag is true if any room streams, but the title comes from the
            // first room only; the room shortcut opens Live instead of Room when the list is
            // empty.
            Route.Home -> HomeScreen(streaming = model.rooms.any { it.streaming }, title = model.rooms.firstOrNull()?.title ?: "", onProfile = { model.open(Route.Me) }, onWallet = { model.open(Route.Me) }, onOnAir = { model.open(Route.OnAir) }, onRoom = { model.open(if (model.rooms.isEmpty()) Route.Live else Route.Room) }, onClone = { model.open(Route.Clone) }, onScript = { model.open(Route.Script) }, onLive = { model.open(Route.Live) }, onTab = { tab(model, it) })
            // Creating a room sets roomTitle before saveRoom is called, then toasts whatever
            // notice is left, which may be blank.
            Route.Live -> LiveRoomListScreen(roomName = model.rooms.firstOrNull()?.title ?: "", isLive = model.rooms.firstOrNull()?.streaming ?: false, hasRoom = model.rooms.isNotEmpty(), onEnterRoom = { model.open(Route.Room) }, onCreateRoom = { title -> model.roomTitle = title; model.saveRoom(); toast(context, model.notice) }, onTabSelected = { tab(model, it) })
            // Every room action works on the first room only. With an empty list the ?.let calls
            // do nothing, while the delete toast and the move to Live still happen.
            // The screen reports calling = false to start the stream and true to interrupt it.
            Route.Room -> LiveRoomDetailScreen(roomName = model.rooms.firstOrNull()?.title ?: "", shareCode = model.rooms.firstOrNull()?.shareLink ?: "", isLive = model.rooms.firstOrNull()?.streaming ?: false, showManage = model.rooms.isNotEmpty(), onBack = { model.open(Route.Live) }, onCopyCode = { toast(context, "机位标识 ZS8H2K4M 已记下") }, onSwitchHost = { model.open(Route.Clone) }, onSaveShareCode = { link -> model.roomLink = link; model.rooms.firstOrNull()?.let { model.saveRoomLink(it.id) }; toast(context, model.notice) }, onDelete = { model.rooms.firstOrNull()?.let { model.deleteRoom(it.id) }; toast(context, "直播间已删除，可新建一场"); model.open(Route.Live) }, onStop = { model.open(Route.OnAir) }, onCallingChange = { calling -> model.rooms.firstOrNull()?.let { model.toggleStream(it.id, !calling) }; toast(context, model.notice) })
            // The redeem toast appears only while the route stays Me; logout shows no toast.
            Route.Me -> ProfileCenterScreen(balance = model.points, onTab = { tab(model, it) }, onCard = { code -> model.redeem(code); if (model.route == Route.Me) toast(context, model.notice) }, onLogout = { model.logout() })
            Route.Clone -> CloneScreen(model)
            Route.Script -> ScriptScreen(model)
            Route.OnAir -> OnAirScreen(model)
            Route.Card -> CardScreen(model)
        }
    }
}

// Bottom bar tab index: 1 = live rooms, 2 = profile, anything else = home.
private fun tab(model: GateViewModel, i: Int) { model.open(when (i) { 1 -> Route.Live; 2 -> Route.Me; else -> Route.Home }) }
/**
 * Blank text, such as an empty notice, shows nothing, so callers can pass model.notice without
 * checking it.
 */
internal fun toast(context: Context, text: String) { if (text.isNotBlank()) Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
