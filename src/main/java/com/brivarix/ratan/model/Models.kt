/*
 * Gson targets for the API answers; property names match the JSON keys, and the wallet amount,
 * status flags and times arrive as strings.
 */
package com.brivarix.ratan.model

class LoginModel(val data: Data?) { class Data(val name: String, val phone_number: String) }

class WalletModel(val success: String, val data: Data) {
    class Data(val status: String, val wallet: String, val admin_wp: String, val start_time: String)
}

class SliderModel(val result: List<Slider>) { class Slider(val image: String) }

class GameModel(val result: List<Game>) { class Game(val name: String, val close_time: String) }
