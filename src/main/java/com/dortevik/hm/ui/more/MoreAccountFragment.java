/*
 * Account screen where the user edits the profile's mobile number and email, picks a time zone and
 * opens the address editor. Data arrives through event bus subscriptions, which are registered in
 * onResume and removed in onPause. onResume shows any cached profile and then requests the
 * profile, address and time zone. originalProfile is the last profile shown, and editedProfile is
 * a copy rewritten from the text fields after every edit. Save is enabled while the two differ or
 * a picked time zone differs from the applied one. Saving validates both fields and sends only
 * what changed, and a successful profile update shows a snackbar whose cancel action re-sends the
 * previous profile.
 */
package com.dortevik.hm.ui.more;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountProfileGetEvent;
import com.dortevik.hm.core.events.AccountProfileUpdateEvent;
import com.dortevik.hm.core.events.AccountTimezoneGetEvent;
import com.dortevik.hm.core.events.AccountTimezoneUpdateEvent;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm2.core.model.Profile;
import com.dortevik.hm2.core.model.UserAddress;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.PhoneNumberFormattingTextWatcher;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.settings.EditAddressActivity;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm.utils.SystemUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreAccountFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeFragment {

	private SwipeRefreshLayout swipeRefreshLayout;

	private TextInputLayout emailLayout;
	private TextInputLayout phoneNumberLayout;
	private PreferenceItem addressPreference;
	private PreferenceItem timeZonePreference;

	/**
	 * Baseline for isProfileChanged. It is also what a failed update restores to the inputs and
	 * what the snackbar's cancel action sends back.
	 */
	private Profile originalProfile;
	/**
	 * Copy made by backupProfile. syncProfileFromInputs writes the current field text into it.
	 */
	private Profile editedProfile;

	private List<String> timeZoneEntries;
	private List<String> timeZoneValues;
	/**
	 * Last non-empty time zone id applied from the manager or an event. Applying an id also resets
	 * pendingTimeZoneId to it, which drops any unsaved pick.
	 */
	private String timeZoneId;
	/**
	 * Id chosen in the popup. It counts as a change only while it differs from timeZoneId.
	 */
	private String pendingTimeZoneId;
	private ListPopupWindow timeZonePopup;

	/**
	 * Null until onCreateOptionsMenu runs, so every place that updates it checks for null first.
	 */
	private MenuItem saveMenuItem;

	/**
	 * Both watchers call onInputChanged after their base handling. Any text change, including the
	 * setText calls in showProfile, therefore resyncs the edited profile and the Save state.
	 */
	private final PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);

			onInputChanged();
		}
	};
	private BaseTextWatcher emailWatcher = new BaseTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);

			onInputChanged();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		ActionBar toolbar = ((ToolbarHolder) getActivity()).getSupportActionBar();
		toolbar.setTitle(R.string.more_account);
		toolbar.setDisplayHomeAsUpEnabled(true);

		// Registered before onRefresh sends its requests, so replies posted while this fragment is
		// resumed reach the subscribers below.
		ServiceManager.getInstance().getEventBus().register(this);

		IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
		final Profile profile = accountManager.getProfile();
		if (profile != null) {
			showProfile(profile);
		} else {
			// With no cached profile the spinner runs until a profile get or update event stops
			// it. The refresh below is sent in both cases.
			swipeRefreshLayout.setRefreshing(true);
		}

		onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();

		ServiceManager.getInstance().getEventBus().unregister(this);
	}

	@Override
	public String getTitle() {
		return HomeFragmentFactory.moreAccountTag;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddressGetEvent(AccountUserAddressGetEvent event) {
		// An empty message means success. On error the address summary keeps its current text.
		if (TextUtils.isEmpty(event.getMessage())) {
			UserAddress address = event.getAddress();
			if (address != null) {
				addressPreference.setSummary(address.getFullAddress());
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Only the address preference registers this listener, so any other id is ignored.
		if (viewId == R.id.more_account_911_address) {
			final String title = getString(R.string.address_911_title);
			EditAddressActivity.start(getContext(), title);

			return;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProfileGetEvent(AccountProfileGetEvent event) {
		// The spinner stops on success and on failure alike.
		swipeRefreshLayout.setRefreshing(false);

		if (TextUtils.isEmpty(event.getMessage())) {
			Profile profile = event.getProfile();
			showProfile(profile);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProfileUpdateEvent(AccountProfileUpdateEvent event) {
		swipeRefreshLayout.setRefreshing(false);

		if (TextUtils.isEmpty(event.getMessage())) {
			Profile profile = event.getProfile();
			if (profile != null) {
				// The old baseline is captured before showProfile replaces it, so both the
				// comparison and the cancel action use the profile that was shown before this
				// update.
				final Profile oldProfile = originalProfile;

				showProfile(profile);

				// If the returned profile equals the old one, the snackbar reports the changes as
				// canceled and has no action. Otherwise it reports them applied and offers cancel.
				final boolean noChanges = profile.equals(oldProfile);
				final int messageBodyId = noChanges ? R.string.changes_canceled :
						R.string.changes_applied;

				final Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
						messageBodyId,
						Snackbar.LENGTH_SHORT);
				if (!noChanges) {
					snackbar.setAction(R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel shows the old profile and sends it as a new update, and the
							// reply comes back through this same handler.
							showProfile(oldProfile);

							((IAccountManager)
									ServiceManager.getInstance().getManager("account"))
									.updateProfile(oldProfile);
						}
					});
				}

				snackbar.show();

				return;
			}
		}

		// A failed update or a null profile puts the last baseline back into the fields,
		// discarding the user's edits.
		showProfile(originalProfile);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimezoneGetEvent(AccountTimezoneGetEvent event) {
		if (TextUtils.isEmpty(event.getMessage())) {
			applyTimeZone(event.getTimezone());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimezoneUpdateEvent(AccountTimezoneUpdateEvent event) {
		if (TextUtils.isEmpty(event.getMessage())) {
			applyTimeZone(event.getTimezone());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_account, container, false);

		swipeRefreshLayout = view.findViewById(R.id.more_account_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(this);

		TextInputLayout usernameLayout =
				(TextInputLayout) view.findViewById(R.id.more_account_username);
		usernameLayout.setErrorEnabled(false);
		// The username field is read-only and shows the account username formatted as a phone
		// number.
		usernameLayout.setEnabled(false);
		EditText usernameEditText = usernameLayout.getEditText();

		IAccountManager accountManager =
				(IAccountManager) ServiceManager.getInstance().getManager("account");
		Account account = accountManager.getAccount();

		final String accountPhoneNumber = PhoneUtils.formatPhoneNumber(account.getUsername());
		usernameEditText.setText(accountPhoneNumber);

		phoneNumberLayout = view.findViewById(R.id.more_account_number);
		// The watchers are attached before any profile text is set, so showProfile's setText calls
		// reach them.
		phoneNumberLayout.getEditText().addTextChangedListener(phoneNumberWatcher);

		emailLayout = view.findViewById(R.id.more_account_email);
		emailLayout.getEditText().addTextChangedListener(emailWatcher);

		addressPreference = view.findViewById(R.id.more_account_911_address);
		addressPreference.setOnClickListener(this);

		UserAddress address = accountManager.getUserAddress();
		if (address != null) {
			addressPreference.setSummary(address.getFullAddress());
		}

		Resources resources = getResources();
		// Parallel arrays: entry i is the label shown for time zone value i. applyTimeZone and the
		// popup both rely on matching indexes.
		timeZoneEntries = Arrays.asList(resources.getStringArray(R.array.time_zone_entries));
		timeZoneValues = Arrays.asList(resources.getStringArray(R.array.time_zone_values));
		timeZonePreference =
				(PreferenceItem) view.findViewById(R.id.more_account_time_zone);

		// This can run before the menu exists; applyTimeZone skips the Save update while
		// saveMenuItem is null.
		applyTimeZone(accountManager.getTimezone());

		timeZonePreference.setOnClickListener(selectedView -> showTimeZonePopup(selectedView));

		return view;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onRefresh() {
		IAccountManager manager =
				(IAccountManager) ServiceManager.getInstance().getManager("account");
		// Three independent requests whose replies arrive as separate events in any order.
		manager.requestProfile();

		manager.requestUserAddress();
		manager.requestTimezone();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The keyboard is hidden for every menu item, including ones passed on to super.
		SystemUtils.hideKeyboard(phoneNumberLayout.getWindowToken(), getContext());

		switch (item.getItemId()) {
			case R.id.account_save:
				saveChanges();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showProfile(Profile profile) {
		// A null profile, from the cache or an event, leaves the screen and both baselines
		// unchanged.
		if (profile == null) {
			return;
		}

		this.originalProfile = profile;
		backupProfile(profile);

		final EditText phoneNumberEditText = phoneNumberLayout.getEditText();
		final String phoneNumber = profile.getMobileNumber();
		phoneNumberEditText.setEnabled(true);
		// An empty number or email leaves that field's current text and error state as they are.
		// The field is still enabled.
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneNumberLayout.setError(null);
			phoneNumberLayout.setErrorEnabled(false);
			phoneNumberEditText.setText(phoneNumber);
			// Moves the cursor to the end of the newly set text.
			phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
		}

		final EditText emailEditText = emailLayout.getEditText();
		final String email = profile.getEmail();
		emailEditText.setEnabled(true);
		if (!TextUtils.isEmpty(email)) {
			emailLayout.setError(null);
			emailLayout.setErrorEnabled(false);
			emailEditText.setText(email);
			emailEditText.setSelection(emailEditText.getText().length());
		}
	}

	private void backupProfile(Profile profile) {
		editedProfile = new Profile(profile);
	}

	/**
	 * Lazily creates a profile with four empty strings, so edits made before any profile has
	 * loaded still have an object to write into.
	 */
	private Profile getEditedProfile() {
		if (editedProfile == null) {
			editedProfile = new Profile("", "", "", "");
		}

		return editedProfile;
	}

	private boolean isProfileChanged() {
		return !(getEditedProfile().equals(originalProfile));
	}

	private boolean isTimeZoneChanged() {
		// A null pending id counts as unchanged.
		return (pendingTimeZoneId != null && !pendingTimeZoneId.equals(timeZoneId));
	}

	private void onInputChanged() {
		syncProfileFromInputs();

		if (saveMenuItem != null) {
			saveMenuItem.setEnabled(isProfileChanged() || isTimeZoneChanged());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.account_save_menu, menu);
		saveMenuItem = menu.findItem(R.id.account_save);
	}

	private void saveChanges() {
		// Non-short-circuit so both fields get validated and show their errors
		if (!(AccountUtils.validatePhoneNumber(phoneNumberLayout) & AccountUtils.validateEmail(emailLayout))) {
			return;
		}

		// The inputs are synced again after validation so the comparison and the update use the
		// latest text.
		syncProfileFromInputs();

		IAccountManager manager =
				(IAccountManager) ServiceManager.getInstance().getManager("account");
		// Each part is sent only if it changed. Example: after only a time zone pick, just
		// updateTimezone is called.
		if (isProfileChanged()) {
			manager.updateProfile(getEditedProfile());
		}

		if (isTimeZoneChanged()) {
			manager.updateTimezone(pendingTimeZoneId);
		}
	}

	private void syncProfileFromInputs() {
		final EditText phoneNumberEditText = phoneNumberLayout.getEditText();
		String phoneNumber = phoneNumberEditText.getText().toString();
		// Removes non-dialable characters, such as the separators added by the formatting watcher,
		// so formatting alone does not count as a change.
		phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
		getEditedProfile().setPhoneNumber(phoneNumber);

		final EditText emailEditText = emailLayout.getEditText();
		// Trimmed so that leading or trailing spaces do not count as an edit.
		String email = emailEditText.getText().toString().trim();
		getEditedProfile().setEmail(email);
	}

	private void applyTimeZone(String timeZoneId) {
		// An empty id keeps the previous ids and summary, but the Save state below is still
		// refreshed.
		if (!TextUtils.isEmpty(timeZoneId)) {
			this.timeZoneId = timeZoneId;
			this.pendingTimeZoneId = timeZoneId;

			for (int index = 0; index < timeZoneValues.size(); index++) {
				String value = timeZoneValues.get(index);
				// Matched case-insensitively. With no match the summary keeps its old label.
				if (value.equalsIgnoreCase(timeZoneId)) {
					timeZonePreference.setSummary(timeZoneEntries.get(index));
					break;
				}
			}
		}

		if (saveMenuItem != null) {
			// Save is enabled while either a profile edit or a time zone change is pending.
			saveMenuItem.setEnabled(isProfileChanged() || isTimeZoneChanged());
		}
	}

	private void showTimeZonePopup(View selectedView) {
		// A new popup is built on every click and anchored to the tapped preference.
		timeZonePopup = new ListPopupWindow(getContext());
		timeZonePopup.setAnchorView(selectedView);

		ArrayAdapter adapter = new ArrayAdapter<>(getContext(),
				android.R.layout.simple_list_item_1,
				timeZoneEntries);
		Resources resources = getResources();
		timeZonePopup.setAdapter(adapter);
		timeZonePopup.setWidth(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
		timeZonePopup.setHeight(calculatePopupHeight(timeZoneEntries.size()));
		timeZonePopup.setHorizontalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
		timeZonePopup.setVerticalOffset(resources.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));
		timeZonePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				timeZonePopup.dismiss();

				timeZonePreference.setSummary(timeZoneEntries.get(position));

				// Only the pending id changes here. timeZoneId stays the same until a time zone
				// event applies the saved value.
				pendingTimeZoneId = timeZoneValues.get(position);
				if (saveMenuItem != null) {
					saveMenuItem.setEnabled(isProfileChanged() || isTimeZoneChanged());
				}
			}
		});
		timeZonePopup.show();

		// Once shown, the popup selects the entry for the pending id so the current choice is
		// highlighted.
		for (int index = 0; index < timeZoneValues.size(); index++) {
			String value = timeZoneValues.get(index);
			if (value.equalsIgnoreCase(pendingTimeZoneId)) {
				timeZonePopup.setSelection(index);
				break;
			}
		}
	}

	/**
	 * Adds one item height per entry and stops at the max height. On the SDK levels checked below,
	 * an extra amount is added first and counts toward the cap. Example: with an item height of 48
	 * and a max of 200, ten items give 48, 96, 144, 192, then 240, which is capped to 200.
	 */
	private int calculatePopupHeight(int itemsQuantity) {
		final Resources resources = getResources();
		final int itemHeight =
				resources.getDimensionPixelSize(R.dimen.popup_list_dialog_item_height);
		final int maxHeight = resources.getDimensionPixelSize(R.dimen.popup_list_dialog_height);

		int height = 0;

		final int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt <= Build.VERSION_CODES.KITKAT_WATCH) {
			height += resources.getDimensionPixelSize(R.dimen.popup_list_dialog_kitkat_increase);
		}

		for (int column = 0; column < itemsQuantity; column++) {
			height += itemHeight;
			if (height > maxHeight) {
				height = maxHeight;
				break;
			}
		}

		return height;
	}
}
