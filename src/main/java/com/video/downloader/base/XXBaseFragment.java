package com.video.downloader.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.video.downloader.bean.EventInfo;

import all.video.downloader.video.saver.R;
import app.events.EventDispatcher;
import butterknife.ButterKnife;

/**
 * The app's fragments: the layout of {@link #getLayoutId()} with its ButterKnife bindings, then
 * {@link #initView}; posted events reach {@link #onEvent} while the view lives, and a night-mode
 * change (event 5016) also calls {@link #onNightMode()}.
 */
public abstract class XXBaseFragment extends Fragment {

    private final EventDispatcher.Subscriber subscriber = new EventDispatcher.Subscriber() {
        @Override
        public void onEvent(EventInfo eventInfo) {
            if (eventInfo.getId() == 5016) {
                onNightMode();
            }
            // The night-mode hook runs before the general onEvent.
            XXBaseFragment.this.onEvent(eventInfo);
        }
    };

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void onEvent(EventInfo eventInfo) {
    }

    public void onNightMode() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // Registered per view: onDestroyView unregisters, so a fragment whose view is made again
        // registers again.
        EventDispatcher.getInstance().register(subscriber);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventDispatcher.getInstance().unregister(subscriber);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    public void showMe() {
        // No transaction runs for a fragment not added, or for one already shown.
        if (isAdded() && isHidden()) {
            // Runs at once, even after the state is saved, where a plain commit would throw.
            getParentFragmentManager().beginTransaction().show(this).commitNowAllowingStateLoss();
        }
    }

    public void hideMe() {
        // No transaction runs for a fragment not added, or for one already hidden.
        if (isAdded() && !isHidden()) {
            getParentFragmentManager().beginTransaction().hide(this).commitNowAllowingStateLoss();
        }
    }

    /**
     * Hides the other fragments of the same manager.
     */
    public void hideOthers() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // Only the fragments now shown are hidden, all in one transaction; this fragment's own
            // state is left as it is.
            if (fragment != this && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Back with nothing left to close in the fragment closes its screen.
     */
    public void onBackPressed() {
        // After the fragment is detached there is no activity, and nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the most-visited sites of the home page (the view home_container) or hides them.
     */
    public void applyHomeSetting(boolean showMostVisited) {
        // With no view yet, or no home_container in it, nothing changes.
        View container = getView() == null ? null : getView().findViewById(R.id.home_container);
        if (container != null) {
            container.setVisibility(showMostVisited ? View.VISIBLE : View.GONE);
        }
    }
}
