/*
 * Help screen offering an emailed problem report, a support call, the support web page, log upload
 * and the app version label. Clicks are routed by view id in onClick. The call entry opens a
 * dialog listing support numbers, with this fragment as the list's item listener, and the tapped
 * position indexes the number values. The call entry is hidden when the device's telephony service
 * reports no phone type. Activities started through startActivitySafely show a toast when it
 * returns false.
 */
package com.dortevik.hm.ui.more;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm2.core.model.Account;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.SystemUtils;

public class MoreHelpFragment extends BaseFragment implements View.OnClickListener, HomeFragment, AdapterView.OnItemClickListener {

	private PreferenceItem callPreference;

	/**
	 * Parallel arrays loaded in onCreateView. onItemClick uses the dialog row's position to read
	 * supportNumberValues, so both arrays must share order and length.
	 */
	private String[] supportNumberLabels;
	private String[] supportNumberValues;

	@Override
	public void onResume() {
		super.onResume();

		ActionBar toolbar = ((ToolbarHolder) getActivity()).getSupportActionBar();
		toolbar.setTitle(R.string.more_help);
		toolbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_help, container, false);

		PreferenceItem reportPreference = view.findViewById(R.id.more_help_report);
		reportPreference.setOnClickListener(this);

		callPreference = view.findViewById(R.id.more_help_call);
		callPreference.setOnClickListener(this);

		View suppotPreference = view.findViewById(R.id.more_help_support);
		suppotPreference.setOnClickListener(this);

		View sendLogsPreference = view.findViewById(R.id.more_help_send_logs);
		sendLogsPreference.setOnClickListener(this);

		// The version label is built from a resource label and SystemUtils.getAppVersion.
		String appVersion = getString(R.string.more_ooma_label) + " " + SystemUtils.getAppVersion(getContext());
		TextView versionTxt = view.findViewById(R.id.more_version);
		versionTxt.setText(appVersion);

		Resources resources = getResources();
		supportNumberLabels = resources.getStringArray(R.array.support_numbers_entries);
		supportNumberValues = resources.getStringArray(R.array.support_numbers_values);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView has assigned callPreference. PHONE_TYPE_NONE hides the call
		// entry.
		TelephonyManager telephonyManager =
				(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		callPreference.setVisibility(
				(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) ?
						View.GONE : View.VISIBLE);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public String getTitle() {
		return HomeFragmentFactory.moreHelpTag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_help_call:
				callSupport();
				break;
			case R.id.more_help_report:
				sendEmailReport();
				break;
			case R.id.more_help_support:
				openSupportUrl();
				break;
			case R.id.more_help_send_logs:
				sendLogs();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the row tapped in the support numbers dialog, whose adapter uses
		// supportNumberLabels.
		dialNumber(supportNumberValues[position]);
	}

	private void callSupport() {
		showSupportNumbersDialog();
	}

	private void sendEmailReport() {
		// ACTION_SENDTO with a mailto URI targets apps that handle email addresses. The HTML body
		// is converted with Html.fromHtml before it is attached as the message text.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + getString(R.string.more_help_email_support)));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.more_help_sbj_support));

		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildReportBody()));

		FragmentActivity activity = getActivity();
		if (!SystemUtils.startActivitySafely(activity, intent)) {
			Toast.makeText(activity, R.string.more_help_no_email_apps_message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void sendLogs() {
		ILoggerManager logsManager =
				(ILoggerManager) ServiceManager.getInstance().getManager("logger");
		// The toast is shown right after the request is handed to the logger manager, without
		// waiting for any result.
		logsManager.sendLogs();

		Toast.makeText(getActivity(), R.string.more_help_sending_logs, Toast.LENGTH_SHORT).show();
	}

	private void openSupportUrl() {
		Intent intent =
				new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_help_support_url)));
		// FLAG_ACTIVITY_NEW_TASK is added before the intent is started from the fragment's
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!SystemUtils.startActivitySafely(getContext(), intent)) {
			Toast.makeText(getContext(), R.string.error_no_apps_to_view_message, Toast.LENGTH_SHORT).show();
		}
	}

	private void dialNumber(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL opens the dialer with the number filled in. The user still has to place the
		// call.
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	private void showSupportNumbersDialog() {
		final AppCompatActivity activity = (AppCompatActivity) getActivity();

		// The temporary LinearLayout parent lets the root's layout params resolve, and
		// attachToRoot false keeps the inflated view detached.
		LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.dialog_choose_ooma_number,
				new LinearLayout(activity),
				false);

		ListView numbersList = contentView.findViewById(R.id.support_numbers_list);
		ArrayAdapter adapter = new ArrayAdapter(activity,
				android.R.layout.simple_list_item_1,
				supportNumberLabels);
		numbersList.setAdapter(adapter);
		numbersList.setOnItemClickListener(this);

		// The dialog's only button is cancel. The number list inside it is the one interactive
		// content.
		MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithView(
				getString(R.string.more_help_choose_ooma_number_title),
				null,
				null,
				getString(R.string.cancel),
				contentView,
				null);
		dialog.showDialog(activity.getSupportFragmentManager());
	}

	/**
	 * Builds an HTML body of label and value lines separated by <br/>: app version, device model,
	 * OS release and the user's phone. It ends with the problem prompt and two line breaks,
	 * leaving room for the user's text.
	 */
	private String buildReportBody() {
		ServiceManager serviceManager = ServiceManager.getInstance();
		ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
		IAccountManager accountManager =
				(IAccountManager) serviceManager.getManager("account");
		Account account = accountManager.getAccount();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getString(R.string.more_help_app_version_number))
				.append(": ")
				.append(SystemUtils.getAppVersionWithLogger(getActivity(), true))

				.append("<br/>")
				.append(getString(R.string.more_help_device_model))
				.append(": ")
				.append(SystemUtils.getDeviceModelName())

				.append("<br/>")
				.append(getString(R.string.more_help_os_version))
				.append(": ")
				.append(Build.VERSION.RELEASE)

				.append("<br/>")
				.append(getString(R.string.more_help_user_phone))
				.append(": ");
		// When logged in, the account username is used. Otherwise a prompt asking for the phone
		// number is inserted between two HTML entities.
		if (loginManager.isLoggedIn()) {
			stringBuilder.append(account.getUsername());
		} else {
			stringBuilder.append("&#12296;")
					.append(getString(R.string.more_help_enter_your_ooma_phone))
					.append("&#12297;");
		}
		stringBuilder
				.append("<br/>")
				.append(getString(R.string.more_help_prompt_to_describe_the_problem))
				.append(": ")

				.append("<br/>")
				.append("<br/>");

		return stringBuilder.toString();
	}
}
