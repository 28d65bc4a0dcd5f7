/*
 * Creates SirenPrefsViewModel from lazily built parts. The account manager is looked up by the
 * "account" key, and the interactor and the view model share one converter instance.
 */
package com.dortevik.hm.ui.siren.prefs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dortevik.hm.core.interfaces.IAccountManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.utils.lazyNone

class SirenPrefsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    private val converter by lazyNone { SirenSettingsConverter(context) }

    private val accountManager by lazyNone {
        ServiceManager.getInstance().getManager("account") as IAccountManager
    }

    private val interactor by lazyNone { SirenPrefInteractor(converter, accountManager) }

    /**
     * Ignores modelClass and always builds a SirenPrefsViewModel, cast to whatever T the caller
     * asked for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SirenPrefsViewModel(interactor, converter) as T
}
