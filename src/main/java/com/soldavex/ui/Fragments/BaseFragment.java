/*
 * Gives every SDK screen one setup order tied to the platform fragment lifecycle, and caches the
 * host activity for subclasses. The onCreate hooks run before onCreateView, so they must not touch
 * rootView, contentView or any view.
 */
package com.soldavex.ui.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK's screens, shown either in a container or as a dialog. A subclass inflates its
 * layout into rootView (or contentView) in onCreateView and overrides the steps it needs:
 * onPrepare, initData, loadData and createListeners run once per instance in onCreate, before any
 * view exists; initViews runs in onActivityCreated, each time a view has been made, so before
 * onStart.
 */
public abstract class BaseFragment extends DialogFragment {
    protected View rootView;
    protected View contentView;
    protected Activity activity;
    protected Context context;

    protected void onPrepare() {
        // A subclass overrides it when it needs to.
    }

    protected void initData() {
        // A subclass overrides it when it needs to.
    }

    protected void loadData() {
        // A subclass overrides it when it needs to.
    }

    protected void createListeners() {
        // A subclass overrides it when it needs to.
    }

    /**
     * Looks the views up in the view made by onCreateView.
     */
    protected abstract void initViews();

    /**
     * Also runs again when a retained fragment is attached to a new activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so activity and context, which are the same object, are
        // already set when the four hooks run.
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is fixed, so each hook can rely on what the earlier ones set up.
        onPrepare();
        initData();
        loadData();
        createListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Super runs first. After it, getView() returns the view built by onCreateView, which is
        // what initViews searches.
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
}
