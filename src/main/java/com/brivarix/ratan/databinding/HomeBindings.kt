/*
 * Hand-made view bindings for the home screen: inflating activity_home builds the drawer binding,
 * which looks up the app bar binding, which in turn wraps the swipe-refresh content binding. Every
 * lookup runs once in the constructors, so the layout must hold each id with the declared view
 * type.
 */
package com.brivarix.ratan.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.brivarix.ratan.R
import com.google.android.material.navigation.NavigationView

class ActivityHomeBinding(val root: DrawerLayout) {
    val drawerLayout = root
    val appBarHome = AppBarHomeBinding(root.findViewById(R.id.app_bar_home))
    val navView: NavigationView = root.findViewById(R.id.nav_view)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityHomeBinding(inflater.inflate(R.layout.activity_home, null, false) as DrawerLayout)
    }
}

class AppBarHomeBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val amount: TextView = root.findViewById(R.id.amount)
    /**
     * R.id.content must be a SwipeRefreshLayout; refresh in that binding is this same view.
     */
    val content = ContentHomeBinding(root.findViewById(R.id.content))
}

class ContentHomeBinding(val root: SwipeRefreshLayout) {
    val refresh = root
    val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
    val addPoints: Button = root.findViewById(R.id.add_points)
    val withdraw: Button = root.findViewById(R.id.withdraw)
    val winHistory: Button = root.findViewById(R.id.win_history)
    val bidHistory: Button = root.findViewById(R.id.bid_history)
    val wp: Button = root.findViewById(R.id.wp)
    val recycle: RecyclerView = root.findViewById(R.id.recycle)
}
