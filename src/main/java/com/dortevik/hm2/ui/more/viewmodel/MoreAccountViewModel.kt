/*
 * Loads the user's profile, address and timezone through AccountInteractor and publishes each
 * result through LiveData. For the profile it keeps an edit copy and a baseline, and for the
 * timezone a pending value and a saved value, so that saveData sends only what differs.
 * updateContact and setTimezone change only the pending state. Every profile or timezone response
 * passes through onProfileResponse or onTimezoneResponse, which move the baseline and discard
 * unsaved edits on success.
 */
package com.dortevik.hm2.ui.more.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortevik.hm2.core.entity.HSResponse
import com.dortevik.hm2.core.model.Profile
import com.dortevik.hm2.core.model.UserAddress
import com.dortevik.hm2.interactor.AccountInteractor
import com.dortevik.hm2.ui.common.RequestDataViewModel

class MoreAccountViewModel(
    private val interactor: AccountInteractor
) : RequestDataViewModel() {

    private val userAddressData = MutableLiveData<HSResponse<UserAddress>>()
    private val profileData = MutableLiveData<HSResponse<Profile>>()
    /**
     * On a successful save, holds the profile as it was before saving, paired with the profile
     * returned by updateProfile.
     */
    private val profileUpdateData = MutableLiveData<HSResponse<Pair<Profile, Profile>>>()
    private val timezoneData = MutableLiveData<HSResponse<String>>()
    private val usernameData: MutableLiveData<String> = MutableLiveData()

    private var timezone: String = ""
    /**
     * Stays null until a timezone response succeeds.
     */
    private var savedTimezone: String? = null
    /**
     * updateContact mutates this copy, while originalProfile is the baseline it is compared
     * against.
     */
    private var editedProfile = Profile()
    private var originalProfile = Profile()

    /**
     * Local reads are started before the remote requests, and every successful response resets
     * both profile copies or both timezone values.
     */
    init {
        fetchExistingProfile()
        checkTimezoneExists()

        requestUserAddress()
        requestProfile()
        requestTimeZone()
    }

    val userAddress: LiveData<HSResponse<UserAddress>>
        get() = userAddressData

    val profileLiveData: LiveData<HSResponse<Profile>>
        get() = profileData

    /**
     * Builds a new Profile from originalProfile on each read instead of handing out the baseline
     * object.
     */
    val profileCopy get() = Profile(originalProfile)

    val profileUpdateLiveData: LiveData<HSResponse<Pair<Profile, Profile>>>
        get() = profileUpdateData

    val timezoneLiveData: LiveData<HSResponse<String>>
        get() = timezoneData

    private fun onProfileResponse(response: HSResponse<Profile>) {
        if (response is HSResponse.Success) {
            // The edit copy is a new Profile built from the data, while the baseline keeps the
            // response object, so later edits leave the baseline untouched; a non-success response
            // changes neither.
            editedProfile = Profile(response.data)
            originalProfile = response.data
        }
    }

    private fun onTimezoneResponse(response: HSResponse<String>) {
        if (response is HSResponse.Success) {
            timezone = response.data
            savedTimezone = response.data
        }
    }

    private fun fetchExistingProfile() {
        requestData {
            // The locally stored profile is always posted as Success.
            HSResponse.Success(interactor.getProfile()).let {
                profileData.postValue(it)
                onProfileResponse(it)
            }
        }
    }

    private fun checkTimezoneExists() = requestData {
        HSResponse.Success(interactor.getTimezone()).let {
            timezoneData.postValue(it)
            onTimezoneResponse(it)
        }
    }

    fun getUsernameLiveData(): LiveData<String> {
        return usernameData
    }

    fun isProfileChanged(): Boolean {
        // Uses Profile equality, so any field edited through updateContact makes this true.
        return editedProfile != originalProfile
    }

    fun isTimezoneChanged(): Boolean {
        return timezone != savedTimezone
    }

    fun requestProfile() {
        requestData {
            interactor.requestProfile().let {
                profileData.postValue(it)
                onProfileResponse(it)
            }
        }
    }

    fun requestTimeZone() = requestData {
        interactor.requestTimeZone().let {
            timezoneData.postValue(it)
            onTimezoneResponse(it)
        }
    }

    fun requestUserAddress() {
        requestData {
            userAddressData.postValue(interactor.requestUserAddress())
        }
    }

    fun saveData() {
        requestData {
            if (isProfileChanged()) {
                // Captures the edit copy reference as it is when the save starts.
                val editedProfile = editedProfile
                interactor.updateProfile(editedProfile).let { response ->
                    when (response) {
                        is HSResponse.Success -> {
                            // The pair is built before onProfileResponse below replaces
                            // originalProfile, so the first element is the pre-save profile.
                            val pair = originalProfile to response.data
                            profileUpdateData.postValue(HSResponse.Success(pair))
                        }
                        is HSResponse.Failure -> {
                            profileUpdateData.postValue(HSResponse.Failure(response.error))
                        }
                        is HSResponse.Loading -> Unit
                    }
                    // On success the baseline becomes the saved profile and isProfileChanged turns
                    // false; on failure the edits remain for another attempt.
                    onProfileResponse(response)
                }
            }

            // Runs after the profile step whatever that step's outcome.
            if (isTimezoneChanged()) {
                interactor.updateTimezone(timezone).let {
                    timezoneData.postValue(it)
                    onTimezoneResponse(it)
                }
            }
        }
    }

    fun getCurrentTimezone() = timezone

    fun setTimezone(timezone: String) {
        // Only the pending value changes; nothing is sent until saveData.
        this.timezone = timezone
    }

    /**
     * Posts to profileData rather than profileUpdateData and skips the change check.
     */
    fun updateProfile(profile: Profile) {
        requestData {
            interactor.updateProfile(profile).let {
                profileData.postValue(it)
                onProfileResponse(it)
            }
        }
    }

    fun updateContact(number: String, email: String) {
        // Changes only the edit copy, which saveData compares and sends.
        editedProfile.mobileNumber = number
        editedProfile.email = email
    }

    fun loadLocalUsername() {
        requestData {
            interactor.getAccount().let { account ->
                usernameData.postValue(account.username)
            }
        }
    }
}
