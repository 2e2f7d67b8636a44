/*
 * Home screen: it sets up a navigation drawer, shortcut buttons and an image slider that pages
 * itself, then reloads the game list and wallet for the stored login each time the activity
 * resumes. The wallet response decides which wallet-related buttons and drawer items are visible.
 * It also sets the balance label and a WhatsApp contact link, and works out whether today's market
 * start time has passed. The game list and the wallet load independently, so whichever arrives
 * second hands the market state to the game adapter: getWallet pushes it if the adapter exists,
 * and getGame pushes it if the wallet has already answered. The slider timer runs until onDestroy
 * cancels it.
 */
package com.brivarix.ratan

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.brivarix.ratan.adapter.GameListAdapter
import com.brivarix.ratan.adapter.ImageSliderAdapter
import com.brivarix.ratan.databinding.ActivityHomeBinding
import com.brivarix.ratan.model.LoginModel
import com.brivarix.ratan.utils.CommonFunctions
import com.brivarix.ratan.viewmodel.HomeViewModel
import com.brivarix.ratan.viewmodel.WalletViewModel

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class Home : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var binding: ActivityHomeBinding
    /**
     * Read once in onCreate; if it or its data is null, callToApis does nothing, so no names,
     * games or wallet are loaded.
     */
    private var loginModel: LoginModel? = null
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var name_user: TextView
    private lateinit var name_phone: TextView


    private lateinit var adapter:ImageSliderAdapter
    private lateinit  var viewPager: ViewPager2
    /** Taken again at each wallet response, which compares it with the start time. */
    var currentTime: Calendar = Calendar.getInstance()
    /**
     * Stays null until the first successful wallet response, which is why getGame checks it before
     * passing it on.
     */
    var isMarketOpen: Boolean? = null

    /**
     * Replaced by a new adapter each time a non-empty game list arrives, and null before that, so
     * getWallet reaches it with a safe call.
     */
    private var gameListAdapter: GameListAdapter? = null
    /**
     * A single timer for the activity's lifetime; each slider response schedules one more task on
     * it, and onDestroy cancels them together.
     */
    private val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarHome.toolbar)

        drawerLayout = binding.drawerLayout


        // Both view models are scoped to this activity through ViewModelProvider(this).
        walletViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        loginModel = CommonFunctions.getLogin(this)

        val navigationView = binding.navView

        // Index 0 is the first header view of the drawer, which holds the name and phone labels.
        val mHeaderView = navigationView.getHeaderView(0)

        name_user = mHeaderView.findViewById(R.id.nav_head_name)
        name_phone = mHeaderView.findViewById(R.id.nav_head_phone)


        binding.appBarHome.content.addPoints.setOnClickListener {
            CommonFunctions.launchActivity(this, AddPoint::class.java)
        }
        binding.appBarHome.content.withdraw.setOnClickListener {
            CommonFunctions.launchActivity(this, Withdraw::class.java)

        }
        binding.appBarHome.content.winHistory.setOnClickListener {
            CommonFunctions.launchActivity(this, WinHistory::class.java)

        }
        binding.appBarHome.content.bidHistory.setOnClickListener {
            CommonFunctions.launchActivity(this, BidHistory::class.java)

        }

        // Every handled item, including nav_home which does nothing, falls through to closing the
        // drawer and returning true so the item counts as handled.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> {}
                R.id.nav_payment_method -> {
                    CommonFunctions.launchActivity(this, PaymentMethod::class.java)

                }

                R.id.nav_profile -> {
                    CommonFunctions.launchActivity(this, ProfileLayout::class.java)

                }

                R.id.nav_bid_history -> {
                    CommonFunctions.launchActivity(this, BidHistory::class.java)
                }

                R.id.nav_win_history -> {
                    CommonFunctions.launchActivity(this, WinHistory::class.java)
                }

                R.id.nav_change_password -> {
                    CommonFunctions.launchActivity(this, ChangePassword::class.java)
                }

                R.id.nav_game_rates -> {
                    CommonFunctions.launchActivity(this, GameRate::class.java)
                }

                R.id.nav_wallet -> {
                    CommonFunctions.launchActivity(this, WalletManager::class.java)
                }

                R.id.nav_share_frnds -> {
                    // Sends plain text through a chooser, with a store link built from this
                    // package name; any exception during this is swallowed.
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        var shareMessage = "\nLet me recommend you this application\n\n"
                        shareMessage = shareMessage + "http://play.google.com/store/apps/details?id=" +
                                this.packageName + "\n\n"
                        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                        startActivity(Intent.createChooser(intent, "choose one"))
                    } catch (e: Exception) {
                    }
                }

                R.id.nav_rate_app -> {
                    // The market scheme targets an installed store app; if nothing handles it, the
                    // ActivityNotFoundException branch opens the same listing as a web URL
                    // instead.
                    val uri = Uri.parse("market://details?id=" + this.packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // To count with Play market backstack, After pressing back button,
                    // to taken back to our application, we need to add following flags to intent.
                    goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "http://play.google.com/store/apps/details?id=" +
                                            this.packageName
                                )
                            )
                        )
                    }
                }

                // Stored login and preferences are cleared before Login starts with a cleared
                // task, and finish removes this screen too.
                R.id.nav_logout -> {
                    CommonFunctions.clearLogin(applicationContext)
                    CommonFunctions.fullClearPref(applicationContext)
                    CommonFunctions.launchActivityWithClearTask(this, Login::class.java)
                    this.finish()
                }
            }
            drawerLayout.closeDrawer(Gravity.START)
            true
        }

        // Links the toolbar's drawer icon to the drawer; syncState makes the icon match whether
        // the drawer is currently open.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, binding.appBarHome.toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // The spinner is turned off at once rather than when data arrives, because callToApis only
        // starts the requests and observers.
        binding.appBarHome.content.refresh.setOnRefreshListener {
            callToApis()
            binding.appBarHome.content.refresh.isRefreshing = false

        }
        // The slider loads once per creation, while games and wallet reload on every resume
        // through callToApis.
        getSlider()
    }

    override fun onResume() {
        super.onResume()
        callToApis()

    }

    /**
     * Each call registers fresh observers for game and wallet data with this activity as owner,
     * and also refreshes the drawer header labels.
     */
    fun callToApis(){
        if (loginModel != null) {
            if (loginModel!!.data != null) {
                getGame()
                name_user.text = loginModel!!.data!!.name
                name_phone.text = loginModel!!.data!!.phone_number

                // The stored phone number is the key for the wallet request.
                getWallet(loginModel!!.data!!.phone_number)
            }
        }
    }

    private fun getWallet(phoneNumber: String) {
        walletViewModel.getWalletData(phoneNumber).observe(this) {
            // Only success "1" changes anything; any other response leaves the screen as it was.
            if (it.success == "1") {
                // The status is kept in CommonFunctions.isUserActive rather than a field of this
                // activity.
                CommonFunctions.isUserActive = it.data.status
                // Status "1" shows the four shortcut buttons, the balance and five drawer items;
                // any other value hides the same set. INVISIBLE keeps the buttons' layout space.
                if (CommonFunctions.isUserActive == "1") {
                    binding.appBarHome.content.withdraw.visibility = View.VISIBLE
                    binding.appBarHome.content.addPoints.visibility = View.VISIBLE
                    binding.appBarHome.content.winHistory.visibility = View.VISIBLE
                    binding.appBarHome.content.bidHistory.visibility = View.VISIBLE
                    binding.appBarHome.amount.visibility = View.VISIBLE
                    binding.navView.menu.findItem(R.id.nav_win_history).isVisible = true
                    binding.navView.menu.findItem(R.id.nav_bid_history).isVisible = true
                    binding.navView.menu.findItem(R.id.nav_game_rates).isVisible = true
                    binding.navView.menu.findItem(R.id.nav_wallet).isVisible = true
                    binding.navView.menu.findItem(R.id.nav_payment_method).isVisible = true
                } else {
                    binding.appBarHome.content.withdraw.visibility = View.INVISIBLE
                    binding.appBarHome.content.addPoints.visibility = View.INVISIBLE
                    binding.appBarHome.content.winHistory.visibility = View.INVISIBLE
                    binding.appBarHome.content.bidHistory.visibility = View.INVISIBLE
                    binding.appBarHome.amount.visibility = View.INVISIBLE
                    binding.navView.menu.findItem(R.id.nav_win_history).isVisible = false
                    binding.navView.menu.findItem(R.id.nav_bid_history).isVisible = false
                    binding.navView.menu.findItem(R.id.nav_game_rates).isVisible = false
                    binding.navView.menu.findItem(R.id.nav_wallet).isVisible = false
                    binding.navView.menu.findItem(R.id.nav_payment_method).isVisible = false

                }
                // The balance is shown after the rupee sign, and tapping it opens WalletManager.
                binding.appBarHome.amount.text = "\u20b9 " + it.data.wallet
                binding.appBarHome.amount.setOnClickListener {
                    CommonFunctions.launchActivity(this, WalletManager::class.java)
                }
                // The link carries admin_wp as the phone and an empty text; the click listener is
                // replaced with the new URL on every response.
                val url =
                    "http://api.whatsapp.com/send?phone=" + it.data.admin_wp + "&text="
                binding.appBarHome.content.wp.setOnClickListener {

                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        CommonFunctions.showToast(
                            this,
                            "Whatsapp app not installed in your phone"
                        )
                        e.printStackTrace()
                    }
                }
                // start_time is read as "HH:mm": the first two colon-separated parts become hour
                // and minute on today's date, and seconds are forced to 0. A part that is missing
                // or not a number throws here.
                val time_split = it.data.start_time.split(":")
                val marketOpenTime = Calendar.getInstance()
                marketOpenTime[Calendar.HOUR_OF_DAY] = Integer.parseInt(time_split[0])
                marketOpenTime[Calendar.MINUTE] = Integer.parseInt(time_split[1])
                marketOpenTime[Calendar.SECOND] = 0

                // True only if this response comes after today's start_time at second zero. For
                // example, start_time "09:30" with a response at 09:45 gives true, and one at
                // 09:15 gives false.
                currentTime = Calendar.getInstance()
                isMarketOpen = currentTime.after(marketOpenTime)


                // The game list may not have loaded yet; in that case getGame applies the stored
                // state once it arrives.
                gameListAdapter?.marketIsOpen(currentTime, isMarketOpen!!)

            }
        }
    }

    private fun getSlider() {
        // The dialog shown here is dismissed by the first slider response.
        CommonFunctions.showProgressDialog(this)
        homeViewModel.getSliderData().observe(this) {
            CommonFunctions.dismissProgressDialog()
            viewPager= binding.appBarHome.content.viewPager
            // Each response builds a new adapter from its result list.
            adapter= ImageSliderAdapter(it.result,this)
            viewPager.adapter=adapter
            val handler = Handler(Looper.getMainLooper())
            val runnable = Runnable {
                // Advances one page and wraps from the last back to the first: with 4 images, page
                // 3 goes to 0 and page 1 goes to 2.
                if (viewPager.currentItem == it.result.size - 1) viewPager.currentItem =
                    0 else viewPager.currentItem =
                    viewPager.currentItem + 1
            }

            // The task runs on the timer's background thread, so it posts the page change to the
            // main looper, where views may be touched. The first advance comes after 3000 ms and
            // then one every 3000 ms.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(runnable)
                }
            }, 3000, 3000)
        }
    }

    private fun getGame() {
        CommonFunctions.showProgressDialog(this)
        homeViewModel.getGameData().observe(this) {
            // The dialog is dismissed in both branches; an empty result keeps whatever adapter was
            // already set.
            if (it.result.isNotEmpty()) {
                CommonFunctions.dismissProgressDialog()
                gameListAdapter = GameListAdapter(this, it.result)
                binding.appBarHome.content.recycle.layoutManager = LinearLayoutManager(this)
                binding.appBarHome.content.recycle.adapter = gameListAdapter
                // Applies the wallet's market state if the wallet answered before the game list.
                if (isMarketOpen != null) {
                    gameListAdapter?.marketIsOpen(currentTime, isMarketOpen!!)
                }
            } else {
                CommonFunctions.dismissProgressDialog()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops the slider tasks from posting further page changes after the activity
        // is gone.
        timer.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the toolbar's navigation button, which opens the drawer from the
        // start edge.
        return if (item.itemId == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
