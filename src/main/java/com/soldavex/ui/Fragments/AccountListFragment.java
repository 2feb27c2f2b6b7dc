/*
 * Shows the usernames of the stored sessions in a list, or opens the login screen when there are
 * none. initViews rebuilds the static accountNames from SdkUtils.getSessionList(), where each
 * entry is a JSON string with a username key. It then sets a localised caption and hands the names
 * to a UserListAdapter. initViews reads the contentView that onCreateView inflates, and
 * onCreateView also records the fragment in the static instance.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.soldavex.model.UserListAdapter;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountListFragment extends BaseFragment {
    public static final String TAG = AccountListFragment.class.getSimpleName();
    private static AccountListFragment instance = null;
    private static ArrayList accountNames;
    private IGTextView captionView;
    private ListView accountListView;


    @Override
    protected void onPrepare() {


    }

    @Override
    protected void initViews() {
        // Replaced on each call, so names do not pile up when initViews runs again.
        accountNames = new ArrayList();
        ArrayList sessionList = SdkUtils.getSessionList();
        if (sessionList.isEmpty()) {
            // With no sessions the login screen replaces this one and goes on the back stack, so
            // Back returns here; the code below still runs and binds an empty list.
            LoginFragment loginFragment = new LoginFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), loginFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        try {
            for (int i = 0; i < sessionList.size(); i++) {
                // One malformed entry or missing username key throws JSONException, which ends the
                // loop, so any names after it are left out of the list.
                JSONObject obj = new JSONObject((String) sessionList.get(i));
                accountNames.add(obj.getString("username"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        captionView = (IGTextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        // The caption is English unless SdkUtils.isVietnamese() is true.
        captionView.setText((!SdkUtils.isVietnamese()) ? "Accounts List" : "Danh Sách Tài Khoản");
        //Populate list of accounts to ListView
        accountListView = (ListView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_listUsers"));
        UserListAdapter adapter = new UserListAdapter(getActivity(), accountNames, SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_delete"));
        accountListView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When shown as a dialog the title bar is removed; requestFeature has to run before
        // content is added, which is why it runs before inflating.
        if (getDialog() != null) getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        // Inflated with a null parent, so the layout is not attached here.
        contentView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_users_list_layout"), null);
        return contentView;

    }
}
