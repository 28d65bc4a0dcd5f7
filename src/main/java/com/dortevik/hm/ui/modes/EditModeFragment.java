/*
 * Screen for renaming a custom mode. The mode comes from the fragment arguments, and a snapshot of
 * all modes is taken from the modes manager for duplicate-name checks. A text watcher shows blank
 * or duplicate errors and keeps the Save menu item enabled only when canSave holds. Saving calls
 * updateMode or saveMode, depending on whether the mode has run settings. Results arrive as
 * EventBus events handled between onStart and onStop: a successful update reloads the mode, and a
 * successful add goes back and calls ModeListener.renameMode.
 */
package com.dortevik.hm.ui.modes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesInfoGetEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.BaseTextWatcher;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class EditModeFragment extends BaseFragment implements HomeFragment {

    /**
     * The host activity, cast in onAttach; a host that does not implement ModeListener makes that
     * cast throw.
     */
    private ModeListener listener;

    private TextInputLayout nameLayout;

    /**
     * The name the duplicate and unchanged checks compare against. It is refreshed by setMode
     * after each successful load.
     */
    private String originalName;
    private Mode mode;
    /**
     * Snapshot used for duplicate checks, replaced when a successful ModesListGetEvent arrives.
     */
    private List<Mode> modes;
    private MaterialProgressBar progressBar;

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.editModeTag;
    }

    /**
     * Null until onCreateOptionsMenu runs, which is why updateSaveButton checks it.
     */
    private MenuItem saveMenuItem;

    /**
     * The error is set before updateSaveButton because canSave reads it. For example, an empty
     * name gives the blank error, and "home" while another mode is named "Home" gives the exists
     * error.
     */
    private BaseTextWatcher nameWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            if (getActivity() != null && isAdded()) {
                String name = s.toString();
                String error = null;

                if (TextUtils.isEmpty(name)) {
                    error = getString(R.string.mode_details_name_blank);
                } else if (isDuplicateName(name)) {
                    error = getString(R.string.mode_details_name_exists);
                }

                nameLayout.setError(error);
                updateSaveButton();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ModeListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mode_custom_details_menu, menu);

        saveMenuItem = menu.findItem(R.id.mode_details_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mode_details_save) {
            SystemUtils.hideKeyboard(nameLayout.getWindowToken(), getContext());
            saveMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assumes the host is a ToolbarHolder. A mode with an empty name is titled with the
        // new-mode string.
        ActionBar actionBar = ((ToolbarHolder) getActivity()).getSupportActionBar();
        String name = mode.getName();
        actionBar.setTitle(TextUtils.isEmpty(name) ?
                getString(R.string.mode_details_name_new_mode) : name);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registering here and unregistering in onStop means the event handlers run only while the
        // fragment is started.
        ServiceManager.getInstance().getEventBus().register(this);

        long id = mode.getId();
        // activateMode is called only for a nonzero id.
        if (id != 0) {
            ((IModesManager) ServiceManager.getInstance().getManager("modes")).activateMode(id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_mode_details, container, false);
        mode = getArguments().getParcelable("mode");
        originalName = mode.getName();

        nameLayout = view.findViewById(R.id.mode_details_rename_mode);
        progressBar = view.findViewById(R.id.mode_details_loading);
        nameLayout.setHint(getString(R.string.mode_details_name_hint));
        nameLayout.setErrorEnabled(true);

        TextView etName = nameLayout.getEditText();
        etName.setText(mode.getName());
        etName.addTextChangedListener(nameWatcher);

        IModesManager manager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        modes = manager.getModes();
        // The manager's list is cleared after this fragment keeps its own reference to it.
        manager.clearModes();

        // Usually a no-op at this point, since the options menu and saveMenuItem may not exist
        // yet.
        updateSaveButton();
        return view;
    }

    /**
     * All four conditions must hold. With originalName "Night", typing "Night" gives false
     * (unchanged), while typing "night" gives true: it is not a duplicate because it matches the
     * original ignoring case, and it differs from the original exactly.
     */
    private boolean canSave() {
        String name = nameLayout.getEditText().getText().toString();

        return TextUtils.isEmpty(nameLayout.getError())
                && !TextUtils.isEmpty(name)
                && !isDuplicateName(name)
                && !name.equals(originalName);
    }

    /**
     * Trims and compares ignoring case. A name matching the original is never a duplicate, so the
     * mode's own entry in the list does not flag itself. For example, "  Away " is checked as
     * "Away".
     */
    private boolean isDuplicateName(String name) {
        name = name.trim();
        if (name.equalsIgnoreCase(originalName)) {
            return false;
        }

        for (Mode item : modes) {
            if (name.equalsIgnoreCase(item.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores null modes and modes that are not CUSTOM. Otherwise it adopts the mode, renames it
     * in the snapshot, sets the toolbar title and recomputes Save.
     */
    private void loadMode(Mode mode) {
        if (mode == null || mode.getType() != Mode.Type.CUSTOM) {
            return;
        }

        setMode(mode);
        updateModeInList();
        updateTitle();

        saveMenuItem.setEnabled(canSave());
    }

    /**
     * Checks the error and blank name again, because the menu item can be tapped at any time. A
     * mode with run settings is updated; one without is saved as new, and Save is disabled.
     */
    private void saveMode() {
        if (!TextUtils.isEmpty(nameLayout.getError())) {
            return;
        }

        String name = nameLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        mode.setName(name);
        IModesManager manager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        if (mode.getRunSettings() != null) {
            manager.updateMode(mode);
        } else {
            manager.saveMode(mode);
            saveMenuItem.setEnabled(false);
        }

        // Hidden again by onModeUpdatedEvent or onModeAddEvent.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListEvent(ModesListGetEvent event) {

        // A non-empty message means the fetch failed, so the current snapshot is kept.
        if (!TextUtils.isEmpty(event.getMessage())) {
            // skip error
            return;
        }

        modes = event.getModes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeInfoEvent(ModesInfoGetEvent event) {
        loadMode(event.getMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeUpdatedEvent(ModesUpdateEvent event) {
        progressBar.setVisibility(View.GONE);
        // An empty message means success, so the returned mode is loaded; otherwise the message is
        // shown as a toast.
        if (TextUtils.isEmpty(event.getMessage())) {
            loadMode(event.getMode());
        } else {
            showToast2(event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeAddEvent(ModesAddEvent event) {
        progressBar.setVisibility(View.GONE);

        Mode mode = event.getMode();
        Activity activity = getActivity();
        // Requires both a returned mode and an attached activity before leaving the screen and
        // telling the listener. The message toast below is shown independently of that.
        if (mode != null && activity != null) {
            activity.onBackPressed();
            listener.renameMode(mode, false);
        }

        if (!TextUtils.isEmpty(event.getMessage())) {
            showToast2(event.getMessage());
        }
    }

    private void showToast2(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resetting originalName makes later edits compare against the saved name. The arguments are
     * rewritten so anything reading "mode" from them later gets the updated mode.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        originalName = mode.getName();

        updateSaveButton();

        Bundle arguments = getArguments();
        arguments.clear();
        arguments.putParcelable("mode", mode);
    }

    /**
     * Renames the matching entry in the local snapshot by id, so later duplicate checks see the
     * new name.
     */
    private void updateModeInList() {
        long id = mode.getId();
        for (Mode item : modes) {
            if (id == item.getId()) {
                item.setName(mode.getName());
                break;
            }
        }
    }

    private void updateTitle() {
        ((ToolbarHolder) getActivity()).getSupportActionBar().setTitle(mode.getName());
    }

    /**
     * Safe to call before the menu exists; the state is applied once loadMode or the watcher runs
     * after the menu is created.
     */
    private void updateSaveButton() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(canSave());
        }
    }
}
