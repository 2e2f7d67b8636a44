/*
 * Activity classes with no members of their own, each just an AppCompatActivity; the tests tell
 * which screen Home started by these class names.
 */
package com.brivarix.ratan

import androidx.appcompat.app.AppCompatActivity

class AddPoint : AppCompatActivity()
class Withdraw : AppCompatActivity()
class WinHistory : AppCompatActivity()
class BidHistory : AppCompatActivity()
class PaymentMethod : AppCompatActivity()
class ProfileLayout : AppCompatActivity()
class ChangePassword : AppCompatActivity()
class GameRate : AppCompatActivity()
class WalletManager : AppCompatActivity()
class Login : AppCompatActivity()
