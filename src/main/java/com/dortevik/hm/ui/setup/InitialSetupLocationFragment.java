/*
 * Displays the account's postal address in a text view and opens the address editor when the view
 * is tapped. onStart shows the address cached in the account manager and then clears that cache;
 * address events received while started replace the text. onCreateView runs before onStart, and
 * both the start path and the event handler write to addressView.
 */
package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.AccountUserAddressGetEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.settings.EditAddressActivity;
import com.dortevik.hm.utils.AccountUtils;
import com.dortevik.hm2.core.model.UserAddress;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the account address. The event bus calls in onStart and onStop must stay paired, so address
 * events are handled only between them.
 */
public class InitialSetupLocationFragment extends BaseFragment {

    private TextView addressView;

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressGetEvent(AccountUserAddressGetEvent accountUserAddressGetEvent) {
        if (TextUtils.isEmpty(accountUserAddressGetEvent.getMessage())) {
            UserAddress userAddress = accountUserAddressGetEvent.getUserAddress();
            this.addressView.setText(userAddress != null ? AccountUtils.formatMultilineAddress(userAddress) : getString(R.string.address_default_title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_initial_location, viewGroup, false);
        TextView textView = inflate.findViewById(R.id.account_notif_address);
        this.addressView = textView;
        // Opens the editor with the default address title string as its argument.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditAddressActivity.start(InitialSetupLocationFragment.this.getContext(), InitialSetupLocationFragment.this.getString(R.string.address_default_title));
            }
        });
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceManager instance = ServiceManager.getInstance();
        // Registration comes before the cache is read and cleared, so events posted from this
        // point on reach onAddressGetEvent.
        instance.getEventBus().register(this);
        IAccountManager iAccountManager = (IAccountManager) instance.getManager("account");
        UserAddress userAddress = iAccountManager.getUserAddress();
        // With no cached address, the view keeps its current text until an event arrives.
        if (userAddress != null) {
            this.addressView.setText(AccountUtils.formatMultilineAddress(userAddress));
        }
        // The cache is cleared only after its address has been shown.
        iAccountManager.clearAccountCache();
    }
}
