/*
 * Robolectric tests of the Home activity against StubServer. Each test may store a login, starts
 * the local server and builds Home, then polls the main looper until the asynchronous answers
 * appear. state() folds the drawer header, the wallet amount, the game rows and the visibility of
 * ten wallet-gated features into one list, so a whole screen compares in one assertion. All tests
 * share the StubServer object and its dataFile; the test that swaps the file restores it.
 */
package com.brivarix.ratan

import android.app.ProgressDialog
import android.content.Intent
import android.content.Intent.*
import android.content.pm.ResolveInfo
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper.getMainLooper
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.view.*
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog.*
import stubs.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = "http://play.google.com/store/apps/details?id=com.brivarix.ratan"
    /**
     * Expected features() when everything is allowed: five views VISIBLE, then five drawer items
     * visible, in features() order.
     */
    private val shown = List(5) { View.VISIBLE } + List(5) { true }
    private lateinit var home: Home

    private fun launch(phone: String? = null, intent: Intent? = null) {
        if (phone != null) app.getSharedPreferences("login", 0).edit()
            .putString("login", """{"data":{"name":"Asha","phone_number":"$phone"}}""").commit()
        // start() returns at once when the server is already running, so later launches reuse one
        // server.
        StubServer.start()
        home = Robolectric.buildActivity(Home::class.java, intent).setup().get()
    }

    /** Runs and draws the main looper until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // Ten seconds of wall-clock time, since answers come from real server and Retrofit
        // threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass lets those threads run, draws the window and moves the looper's clock 50
            // ms so that posted values and delayed runnables run.
            Thread.sleep(20)
            home.window.decorView.draw(Canvas())
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Takes the most recently started intent off the recorded list, or null when it is empty, so
     * each call sees one start.
     */
    private fun started() = shadowOf(home).nextStartedActivity
    private fun screen() = started()?.component?.className?.substringAfterLast('.')
    private fun <T : View> view(id: Int) = home.findViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun drawer() = view<DrawerLayout>(R.id.drawer_layout)
    private fun select(item: Int) = view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    /**
     * Only attached children count. A row reads "Morning Star Market Open", or "Morning Star" when
     * the label is empty, since trim drops the trailing space.
     */
    private fun rows() = view<RecyclerView>(R.id.recycle).run {
        List(childCount) { (getChildAt(it) as ViewGroup).run { "${text(0)} ${text(1)}".trim() } }
    }
    private fun ViewGroup.text(index: Int) = (getChildAt(index) as TextView).text
    private fun features() = listOf(R.id.add_points, R.id.withdraw, R.id.win_history, R.id.bid_history, R.id.amount)
        .map { view<View>(it).visibility } + listOf(R.id.nav_win_history, R.id.nav_bid_history, R.id.nav_game_rates,
        R.id.nav_wallet, R.id.nav_payment_method).map { view<NavigationView>(R.id.nav_view).menu.findItem(it).isVisible }
    private fun state() = listOf(text(R.id.nav_head_name), text(R.id.nav_head_phone), text(R.id.amount), rows(), features())

    @Test
    fun startsAsLauncherAndWithoutLoginAsksOnlyForTheSliderWhichTurnsEveryThreeSeconds() {
        launch(intent = app.packageManager.getLaunchIntentForPackage(app.packageName))
        assertNotNull(home.supportActionBar)
        assertTrue(getShownDialogs().single() is ProgressDialog)
        val pager = view<ViewPager2>(R.id.view_pager)
        // Waits until Glide has set the image of the first page from the stub server.
        await { ((pager.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView?)?.drawable != null }
        assertEquals(listOf(3, false), listOf(pager.adapter!!.itemCount, getLatestDialog().isShowing))
        // Without a login the header, amount and game list stay empty while every feature stays
        // shown.
        assertEquals(listOf("", "", "", listOf<String>(), shown), state())
        await { pager.currentItem == 1 }
        // Jumps to the last of three pages, so the next automatic step must wrap to 0.
        pager.setCurrentItem(2, false)
        await { pager.currentItem == 0 }
        assertTrue(home.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        await { drawer().isDrawerOpen(Gravity.START) }
        // Recreated: the old slider stops.
        home.recreate().also { shadowOf(getMainLooper()).idle() }
        val item = pager.currentItem
        // Waits longer than the three-second step; the old activity's pager must keep its item.
        Thread.sleep(3500).also { shadowOf(getMainLooper()).idle() }
        assertEquals(item, pager.currentItem)
    }

    @Test
    fun buttonsAndDrawerItemsDoTheirJobsAndTheDrawerCloses() {
        launch()
        assertEquals(listOf("AddPoint", "Withdraw", "WinHistory", "BidHistory"),
            listOf(R.id.add_points, R.id.withdraw, R.id.win_history, R.id.bid_history).map { view<View>(it).performClick(); screen() })
        // nav_home only closes the drawer and starts nothing, hence null.
        assertEquals(listOf("PaymentMethod", "ProfileLayout", "BidHistory", "WinHistory", "ChangePassword", "GameRate", "WalletManager", null),
            listOf(R.id.nav_payment_method, R.id.nav_profile, R.id.nav_bid_history, R.id.nav_win_history,
                R.id.nav_change_password, R.id.nav_game_rates, R.id.nav_wallet, R.id.nav_home).map {
                drawer().openDrawer(Gravity.START, false)
                select(it)
                await { !drawer().isDrawerOpen(Gravity.START) }
                screen()
            })

        select(R.id.nav_share_frnds)
        // The share item starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
        val share = started().getParcelableExtra<Intent>(EXTRA_INTENT)!!
        assertEquals(listOf(ACTION_SEND, "Ratan", true),
            listOf(share.action, share.getStringExtra(EXTRA_SUBJECT), share.getStringExtra(EXTRA_TEXT)!!.contains(store)))
        select(R.id.nav_rate_app)
        // peek leaves the intent queued, so the next line reads the same one.
        assertEquals(FLAG_ACTIVITY_NO_HISTORY or FLAG_ACTIVITY_NEW_DOCUMENT or FLAG_ACTIVITY_MULTIPLE_TASK, shadowOf(home).peekNextStartedActivity().flags)
        assertEquals("market://details?id=com.brivarix.ratan", started().dataString)
        // No store app now, only a browser.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(ACTION_VIEW, Uri.parse(store)), ResolveInfo())
        shadowOf(app).checkActivities(true)
        select(R.id.nav_rate_app)
        assertEquals(store, started().dataString)

        // Both preference files hold data, so logout has something to clear in each.
        app.getSharedPreferences("login", 0).edit().putString("login", "{}").commit()
        getDefaultSharedPreferences(app).edit().putString("key", "value").commit()
        select(R.id.nav_logout)
        assertEquals(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK, shadowOf(home).peekNextStartedActivity().flags)
        assertEquals("Login", screen())
        assertTrue(home.isFinishing && app.getSharedPreferences("login", 0).all.isEmpty() && getDefaultSharedPreferences(app).all.isEmpty())
    }

    @Test
    fun walletDecidesFeaturesAndMarketStateAndPullToRefreshAsksAgainAtOnce() {
        launch("9000000001")
        await { rows().size == 2 && text(R.id.amount) != "" }
        assertEquals(listOf("Asha", "9000000001", "\u20b9 250", listOf("Morning Star Market Open", "Night Star Market Closed"), shown), state())
        view<View>(R.id.amount).performClick()
        view<View>(R.id.wp).performClick()
        // Intents are taken newest first, so the wp link comes out before the WalletManager start
        // from the amount click.
        assertEquals("http://api.whatsapp.com/send?phone=919000000000&text=", started().dataString)
        assertEquals("WalletManager", screen())

        // Opened before the start time, refreshed after; an empty game list only dismisses the dialog.
        home.currentTime.add(java.util.Calendar.DATE, -1)
        // Keeps the original records. The copy raises "250" to "300", and since the regex stops
        // before the first "]", the games array becomes "games": [].
        val records = StubServer.dataFile
        StubServer.dataFile = File.createTempFile("records", ".json")
        StubServer.dataFile.writeText(records.readText().replace("\"250\"", "\"300\"").replace(Regex("\"games\"[^]]*"), "\"games\": ["))
        // Setting isRefreshing mimics the pull; the private listener is fetched by reflection and
        // called as a pull would call it.
        val refresh = view<SwipeRefreshLayout>(R.id.content).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // onRefresh must stop the spinner at once and show the progress dialog while the requests
        // run.
        assertEquals(listOf(false, true), listOf(refresh.isRefreshing, getLatestDialog().isShowing))
        await { text(R.id.amount) == "\u20b9 300" && !getLatestDialog().isShowing }
        // Restored before the next launch because the file is read on every request.
        StubServer.dataFile = records
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        // The earlier rows remain after the empty answer. A time one day back still reads open,
        // because close is built on that same day, so before() compares as it did.
        assertEquals("Morning Star Market Open", rows()[0])

        launch("9000000002")
        await { rows().size == 2 && text(R.id.amount) != "" }
        // Features become INVISIBLE rather than GONE, and both markets read closed.
        assertEquals(listOf("Asha", "9000000002", "\u20b9 40", listOf("Morning Star Market Closed", "Night Star Market Closed"),
            List(5) { View.INVISIBLE } + List(5) { false }), state())

        // An unknown phone gets success "0": nothing changes.
        launch("9999999999")
        // Rows show names only, as GameListAdapter does before marketIsOpen.
        await { rows().size == 2 }
        Thread.sleep(500).also { shadowOf(getMainLooper()).idle() }
        assertEquals(listOf("Asha", "9999999999", "", listOf("Morning Star", "Night Star"), shown), state())
    }

    @Test
    fun observerAdaptersOfOneFunctionAreOneObserver() {
        var calls = 0
        val function: (Any?) -> Unit = { calls++ }
        assertNotEquals(ObserverFunctionAdapter(function), ObserverFunctionAdapter { })
        assertEquals(ObserverFunctionAdapter(function).hashCode(), ObserverFunctionAdapter(function).hashCode())
        // Adapters of one function must be equal with one hash code. LiveData matches observers by
        // equality, so it keeps the second observeForever as the same observer and calls the
        // function once.
        MutableLiveData<Any?>().apply { repeat(2) { observeForever(ObserverFunctionAdapter(function)) }; value = 1 }
        assertEquals(1, calls)
    }
}
