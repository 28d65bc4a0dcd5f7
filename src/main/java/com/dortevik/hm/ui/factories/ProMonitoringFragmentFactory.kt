/*
 * Builds the pro monitoring screens by tag, where each tag is the simple class name of one
 * fragment class. The companion exposes those names as getters and read-only properties, plus ten
 * step-named functions that return some of the same names. createFragment first asks the given
 * FragmentManager for a fragment already registered under the tag and returns it. Only when none
 * is found does it construct a new one, and it throws for any string it does not know. It never
 * adds the new fragment to the manager, so later lookups find it only if the caller adds it under
 * that same tag.
 */
package com.dortevik.hm.ui.factories

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringActivateFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringAddToContactsFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringContactDetailsFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringContactsFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringEditAddressFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringEulaFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringHomeLocationFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringPermitRequiredFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringSafewordFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringSettingsFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringSuccessFragment
import com.dortevik.hm.ui.promonitoring.ProMonitoringTriggersFragment
import com.dortevik.hm.ui.promonitoring.permit.ProMonitoringAgenciesFragment
import com.dortevik.hm.ui.promonitoring.permit.ProMonitoringPermitFragment

class ProMonitoringFragmentFactory: AbstractFragmentFactory() {

    companion object {

        /**
         * Each name is computed from simpleName on every read and nothing is cached, so renaming
         * one of these classes changes its tag. All fourteen simple names differ, so no two
         * screens share a tag.
         */
        fun getActivateFragmentName(): String = ProMonitoringActivateFragment::class.java.simpleName

        val ContactsFragmentName: String get() = ProMonitoringContactsFragment::class.java.simpleName
        val ContactDetailsFragmentName: String get() = ProMonitoringContactDetailsFragment::class.java.simpleName
        val EditAddressFragmentName: String get() = ProMonitoringEditAddressFragment::class.java.simpleName
        fun getEulaFragmentName(): String = ProMonitoringEulaFragment::class.java.simpleName
        val HomeLocationFragmentName: String get() = ProMonitoringHomeLocationFragment::class.java.simpleName
        val PermitRequiredFragmentName: String get() = ProMonitoringPermitRequiredFragment::class.java.simpleName
        fun getPermitFragmentName(): String = ProMonitoringPermitFragment::class.java.simpleName
        val SafewordFragmentName: String get() = ProMonitoringSafewordFragment::class.java.simpleName
        fun getSettingsFragmentName(): String = ProMonitoringSettingsFragment::class.java.simpleName
        val SuccessFragmentName: String get() = ProMonitoringSuccessFragment::class.java.simpleName
        val TriggersFragmentName: String get() = ProMonitoringTriggersFragment::class.java.simpleName
        val AddToContactsFragmentName: String get() = ProMonitoringAddToContactsFragment::class.java.simpleName
        val AgenciesFragmentName: String get() = ProMonitoringAgenciesFragment::class.java.simpleName

        /**
         * The activation wizard in step order, ending on the monitoring settings screen.
         */
        fun startTag(): String = getActivateFragmentName()
        /**
         * Each step function only returns another screen's name, and its own name does not say
         * which one: activationTag() returns "ProMonitoringEulaFragment" and deviceTag() returns
         * "ProMonitoringTriggersFragment". No step function returns the contact details, edit
         * address, permit or agencies name, so those tags are available only through their name
         * members.
         */
        fun activationTag(): String = getEulaFragmentName()
        fun contactsTag(): String = ContactsFragmentName
        fun confirmTag(): String = HomeLocationFragmentName
        fun enrollTag(): String = SafewordFragmentName
        fun deviceTag(): String = TriggersFragmentName
        fun proStatusTag(): String = PermitRequiredFragmentName
        fun proDoneTag(): String = AddToContactsFragmentName
        fun resultTag(): String = SuccessFragmentName
        fun proMonitoringTag(): String = getSettingsFragmentName()
    }

    override fun createFragment(fm: FragmentManager, tag: String): Fragment {
        // Looking up by tag first means that a fragment the manager restored after recreation, or
        // one the caller added earlier under this tag, is returned as is instead of a second
        // instance being built.
        val fragment = fm.findFragmentByTag(tag)
        if (fragment != null) {
            return fragment
        } else {
            // The when compares the tag by string equality against all fourteen names, with one
            // branch each, and the BaseFragment type requires every branch to produce a subclass
            // of it. A new screen needs both a name member and a branch here, or its tag falls
            // through to the exception.
            val newFragment: BaseFragment = when (tag) {
                ProMonitoringFragmentFactory.getActivateFragmentName() ->  ProMonitoringActivateFragment()
                ProMonitoringFragmentFactory.getEulaFragmentName() ->  ProMonitoringEulaFragment()
                ProMonitoringFragmentFactory.getSettingsFragmentName() ->  ProMonitoringSettingsFragment()
                ProMonitoringFragmentFactory.ContactsFragmentName -> ProMonitoringContactsFragment()
                ProMonitoringFragmentFactory.ContactDetailsFragmentName -> ProMonitoringContactDetailsFragment()
                ProMonitoringFragmentFactory.TriggersFragmentName -> ProMonitoringTriggersFragment()
                ProMonitoringFragmentFactory.SafewordFragmentName -> ProMonitoringSafewordFragment()
                ProMonitoringFragmentFactory.HomeLocationFragmentName -> ProMonitoringHomeLocationFragment()
                ProMonitoringFragmentFactory.EditAddressFragmentName -> ProMonitoringEditAddressFragment()
                ProMonitoringFragmentFactory.SuccessFragmentName -> ProMonitoringSuccessFragment()
                ProMonitoringFragmentFactory.AddToContactsFragmentName -> ProMonitoringAddToContactsFragment()
                ProMonitoringFragmentFactory.AgenciesFragmentName -> ProMonitoringAgenciesFragment()
                ProMonitoringFragmentFactory.getPermitFragmentName() -> ProMonitoringPermitFragment()
                ProMonitoringFragmentFactory.PermitRequiredFragmentName -> ProMonitoringPermitRequiredFragment()
                else -> {
                    // Any string that matches none of the names ends here, including a name that
                    // differs only in letter case.
                    throw IllegalArgumentException("There is no fragment associated with \"$tag\" tag.")
                }
            }
            return newFragment
        }
    }
}
