/*
 * Shows a paged list of logs, either for the one device passed in the arguments or for all devices
 * with a search box. Every request goes through requestLogs to the telo or device manager, and
 * onLogsGetEvent merges each answer by its start and end times: prepended, appended or replacing
 * the list. The endless scroll listener pulls older pages, while device, mode and pairing events
 * pull newer ones. The adapter and the chosen device outlive the view, and the scroll position is
 * carried across view recreation.
 */
package com.dortevik.hm.ui.log;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceInfoGetEvent;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.events.DeviceLogsGetEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.NetworkConnectEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.DeviceSuccessfullyPairedMessage;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.ui.log.expand.ExpandedLogAdapter;
import com.dortevik.hm.ui.log.expand.ExpandedLogHelper;
import com.dortevik.hm.utils.ConnectivityChangeReceiver;
import com.dortevik.hm.utils.HMLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogFragment extends BaseFragment implements HomeFragment, SwipeRefreshLayout.OnRefreshListener, LogItemListener
{

    private static final String TAG = "LogFragment";

    private ConnectivityChangeReceiver connectivityReceiver;
    private ExpandedLogAdapter logAdapter;
    /**
     * Set only when a log answer carried a message or null list but still held logs;
     * onNetworkConnectEvent acts only while it is set, and any later log answer clears it.
     */
    private boolean waitingForNetwork;

    // Views
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView logList;
    private TextView emptyLabel;

    /**
     * Search text sent with telo log requests; kept null rather than empty when the box is
     * cleared.
     */
    private String query;
    /**
     * First visible position saved in onDestroyView and restored when the view is rebuilt.
     */
    private int scrollPosition;
    private SearchView searchView;
    /**
     * Runs the delayed search reload; it is created in onCreateView, so the search listener
     * depends on the view having been built.
     */
    private Handler handler;

    private Device device; // null if all logs

    private final EndlessScrollListener endlessScrollListener = new EndlessScrollListener()
    {
        @Override
        protected void onScrollUpdate()
        {
            // searchView is only set in all-logs mode, hence the null check.
            if(searchView != null && searchView.hasFocus())
                searchView.clearFocus();
        }

        @Override
        protected void onLoadMore()
        {
            loadOlderLogs();
        }
    };

    private void loadNewerLogs()
    {
        // Asks for up to 100 logs starting one past the adapter's first timestamp; the non-zero
        // since value sends the answer to the prepend branch of onLogsGetEvent.
        requestLogs(device, logAdapter.getFirstTimestamp() + 1L, 0L, 100, true);
    }

    private void loadOlderLogs()
    {
        // Asks for a page of 20 before the adapter's last timestamp; zero since with a non-zero
        // after sends the answer to the append branch.
        requestLogs(device, 0L, logAdapter.getLastTimestamp(), 20, true);
    }

    /**
     * since and after both 0 asks for a full first page, whose answer replaces the list. Only
     * non-silent requests show the swipe spinner, but every request shows the adapter's loading
     * row. With no device the telo manager is asked and the search query is passed; the device
     * manager call takes no query.
     */
    private void requestLogs(final Device device, final long since, final long after, final int limit, final boolean silently)
    {
        if (!silently)
        {
            refreshLayout.setRefreshing(true);
        }
        logAdapter.setShowLoading(true);
        if (device == null)
        {
            ((ITeloManager)ServiceManager.getInstance().getManager("telo")).getTeloLogs(since, after, limit, query);
        }
        else
        {
            ((IDeviceManager)ServiceManager.getInstance().getManager("device")).getDeviceLogs(device.getDeviceId(), since, after, limit);
        }
    }

    /**
     * A true argument hides the empty label and shows the list; onLogsGetEvent passes true when
     * the adapter holds items.
     */
    private void updateEmptyState(final boolean isEmpty)
    {
        emptyLabel.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        logList.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop()
    {
        unregisterConnectivityReceiver();
        // Pairs with the registration in onStart.
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh()
    {
        endlessScrollListener.reset();
        requestLogs(device, 0L, 0L, 20, false);
    }

    protected void registerConnectivityReceiver()
    {
        // The isRegistered check keeps repeated onStart calls from registering the same receiver
        // twice.
        if (connectivityReceiver != null && !connectivityReceiver.isRegistered())
        {
            connectivityReceiver.register(getContext());
        }
    }

    protected void unregisterConnectivityReceiver()
    {
        if (connectivityReceiver != null)
        {
            connectivityReceiver.unregister(getContext());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        connectivityReceiver = new ConnectivityChangeReceiver();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The search menu exists only in all-logs mode, since only telo log requests take a query.
        if (device == null)
        {
            inflater.inflate(R.menu.logs_menu, menu);
            searchView = (SearchView) menu.findItem(R.id.menu_logs_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(final String newText)
                {
                    // searching reflects the query before this edit, so a delayed reload is
                    // scheduled only when the old text was non-empty: editing or clearing an
                    // active search reloads, typing the first character into an empty box does
                    // not.
                    final boolean searching = !TextUtils.isEmpty(query);
                    query = TextUtils.isEmpty(newText) ? null : newText;
                    // Cancels any pending reload, so fast typing yields one request 700 ms after
                    // the last change.
                    handler.removeCallbacksAndMessages(null);
                    if (searching)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                emptyLabel.setVisibility(View.GONE);
                                endlessScrollListener.reset();
                                requestLogs(device, 0L, 0L, 20, false);
                            }
                        }, 700);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(final String newText)
                {
                    // Submitting reloads at once without the spinner, and returning false leaves
                    // SearchView to run its default submit handling.
                    query = TextUtils.isEmpty(newText) ? null : newText;
                    handler.removeCallbacksAndMessages(null);
                    endlessScrollListener.reset();
                    requestLogs(device, 0L, 0L, 20, true);
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_log, container, false);

        refreshLayout = root.findViewById(R.id.log_swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        handler = new Handler();
        emptyLabel = root.findViewById(R.id.log_list_empty_label);

        logList = root.findViewById(R.id.log_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        logList.setLayoutManager(layoutManager);
        logList.addOnScrollListener(endlessScrollListener);
        // logAdapter outlives the view. Only the first creation reads the arguments and loads.
        // Later creations reattach the adapter and restore the position saved in onDestroyView.
        if (logAdapter == null)
        {
            final Bundle args = getArguments();

            // A null device means all logs; it is read only on the first view creation and then
            // kept with the adapter.
            device = args != null ? (Device)args.getParcelable("extra_device") : null;

            logAdapter = new ExpandedLogAdapter();
            logAdapter.setShowDevice(device == null);
            logAdapter.setListener(this);
            logList.setAdapter(logAdapter);

            // Listens before the first page is asked for, so its answer can't come first.
            ServiceManager.register(this);
            requestLogs(device, 0L, 0L, 20, false);
        }
        else
        {
            logList.setAdapter(logAdapter);

            // findFirstVisibleItemPosition gives -1 for an empty list and position 0 needs no
            // scroll, so only positive values are restored.
            if (scrollPosition > 0)
            {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }

        return root;
    }

    @Override
    public void onDestroyOptionsMenu()
    {
        super.onDestroyOptionsMenu();
        if (searchView != null)
        {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        final RecyclerView.LayoutManager layoutManager = logList.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager)
        {
            // Read after super.onDestroyView but while logList is still referenced, so the next
            // onCreateView can scroll back here.
            scrollPosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoGetEvent(final DeviceInfoGetEvent event)
    {
        // Refreshes newer logs in all-logs mode, or when the event names the device shown here; an
        // event with no device is ignored in single-device mode.
        if (device == null || event.getDevice() != null && device.getDeviceId() == event.getDevice().getDeviceId())
        {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListGetEvent(final DeviceListGetEvent event)
    {
        if (device == null)
        {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(final DeviceRenameEvent event)
    {
        // Same matching rule as onDeviceInfoGetEvent: all-logs mode or the same device id.
        if (device == null || event.getDevice() != null && device.getDeviceId() == event.getDevice().getDeviceId())
        {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogsGetEvent(final DeviceLogsGetEvent event)
    {
        // Any answer, good or failed, ends the spinner and the wait for network.
        refreshLayout.setRefreshing(false);
        waitingForNetwork = false;

        if (TextUtils.isEmpty(event.getMessage()) && event.getLogs() != null)
        {
            final List<DeviceLog> logs = event.getLogs();
            // A page shorter than 20, the size used by full reloads and loadOlderLogs, hides the
            // loading row; a newer-log answer of fewer than 20 also hides it.
            if (logs.isEmpty() || logs.size() < 20)
            {
                logAdapter.setShowLoading(false);
            }

            HMLog.debug(TAG, "SINCE " + event.getStartTime() + " AFTER " + event.getEndTime());
            // The start time is checked first: non-zero start prepends, otherwise non-zero end
            // appends, and both zero replace the whole list.
            if (event.getStartTime() != 0L)
            {
                HMLog.debug(TAG, "prepend");
                logAdapter.prependLogs(logs);
            }
            else if (event.getEndTime() != 0L)
            {
                HMLog.debug(TAG, "append");
                logAdapter.addLogs(logs, false);
                // In all-logs mode, when the helper reports that the appended page needs
                // collapsing, another older page is requested straight away.
                if (device == null && ExpandedLogHelper.instance.needsCollapse(logs))
                {
                    loadOlderLogs();
                }
            }
            else
            {
                HMLog.debug(TAG, "update");
                logAdapter.setLogs(logs);
            }
        }
        else
        {
            // Reached when the answer has a message or a null list; any logs it still carries are
            // appended with the flag set, paging stops, and waitingForNetwork lets the next
            // connect event reload.
            if (event.getLogs() != null)
            {
                HMLog.debug(TAG, "append from cache");
                final List<DeviceLog> logs = event.getLogs();
                logAdapter.addLogs(logs, true);
                logAdapter.setShowLoading(false);
                waitingForNetwork = true;
            }
            else
            {
                logAdapter.setShowLoading(false);
            }
        }
        // Runs after every answer, so the empty label tracks the adapter even when a request
        // fails.
        updateEmptyState(logAdapter.getItemCount() != 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListGetEvent(final ModesListGetEvent event)
    {
        if (device == null)
        {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectEvent(final NetworkConnectEvent ignored)
    {
        // Does nothing unless the last answer arrived with a message while still holding logs.
        if (waitingForNetwork)
        {
            HMLog.debug(TAG, "On Network Connect");
            // With no items only the spinner is shown; otherwise newer logs are fetched.
            if (logAdapter.getItemCount() == 0)
            {
                refreshLayout.setRefreshing(true);
            }
            else
            {
                loadNewerLogs();
            }
            // resetLoading sets the listener's loading flag, so scroll-triggered pages wait until
            // the user scrolls down further, while this older-page request is sent directly.
            endlessScrollListener.resetLoading();
            loadOlderLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStatusChangedMessage(final DeviceSuccessfullyPairedMessage ignored)
    {
        if (device == null)
        {
            loadNewerLogs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeloStopPairingModeEvent(final TeloPairingModeChangedEvent ignored)
    {
        if (device == null)
        {
            loadNewerLogs();
        }
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public String getTitle()
    {
        return HomeFragmentFactory.logTag;
    }

    @Override
    public void onLogClicked(final DeviceLog item)
    {
        // Clicking a log item does nothing
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The host activity must implement ToolbarHolder, or this cast throws.
        final ActionBar ab = ((ToolbarHolder)requireActivity()).getSupportActionBar();
        final boolean hasDevice = (device != null);
        String title = getString(R.string.log);
        if (hasDevice)
        {
            // For a single device the title is its name followed by the log string in lower case,
            // and only then is the up arrow shown.
            title = device.getDeviceName() + " " + title.toLowerCase();
        }
        ab.setTitle(title);
        ab.setDisplayHomeAsUpEnabled(hasDevice);

        registerConnectivityReceiver();
        // Pairs with the unregister in onStop.
        ServiceManager.register(this);
    }
}
