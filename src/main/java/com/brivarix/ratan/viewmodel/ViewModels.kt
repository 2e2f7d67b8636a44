/*
 * Every call sends a fresh request and returns a new LiveData, with nothing cached, so observers
 * of an earlier result never see a later answer.
 */
package com.brivarix.ratan.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.brivarix.ratan.api.ApiClient
import com.brivarix.ratan.api.toLiveData
import com.brivarix.ratan.model.GameModel
import com.brivarix.ratan.model.SliderModel
import com.brivarix.ratan.model.WalletModel

class HomeViewModel : ViewModel() {
    fun getSliderData(): LiveData<SliderModel> = ApiClient.api.getSlider().toLiveData()

    fun getGameData(): LiveData<GameModel> = ApiClient.api.getGames().toLiveData()
}

class WalletViewModel : ViewModel() {
    fun getWalletData(phone: String): LiveData<WalletModel> = ApiClient.api.getWallet(phone).toLiveData()
}
