/*
 * Logs in with the stored username and password of the tapped account and shows a progress dialog
 * while the request runs. Results go to the adapter's shared SdkResponseHandler. The row position
 * is used as the index into the SdkUtils session store, and a null session is only logged.
 */
package com.soldavex.model;

import android.util.Log;
import android.view.View;

import com.soldavex.manager.GameSdkApi;
import com.soldavex.util.SdkUtils;

class UserClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final int position;

    UserClickListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        IGSession session = SdkUtils.getSession(position);
        if (session != null) {
            GameSdkApi.getInstance().loginWithPassword(session.getUsername(), session.getPassword()
                    , adapter.listener.getSuccessListener(), adapter.listener.getTimeoutErrorListener());
            SdkUtils.showProgressDialog(adapter.activity);
        } else {
            Log.e(UserListAdapter.TAG, "Cannot Login User null");
        }
    }
}
