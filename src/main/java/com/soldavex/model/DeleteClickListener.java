/*
 * Shows a confirmation dialog when a row's delete icon is tapped, for the session at that row's
 * position. The dialog's confirm button gets a ConfirmDeleteListener, which removes the session
 * and restarts the activity. Its cancel button gets a DismissClickListener, which only closes the
 * dialog.
 */
package com.soldavex.model;

import static com.soldavex.util.SdkUtils.isVietnamese;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

class DeleteClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final int position;

    DeleteClickListener(UserListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        // The session is read when the icon is tapped, using the position stored at bind time. It
        // is handed to the confirm listener so the delete targets the account of this row.
        IGSession session = SdkUtils.getSession(position);

        // The style and layout are looked up by name through SdkUtils.getResourceId, so that
        // layout must contain the title, text and two button ids used below.
        Dialog dialog = new Dialog(adapter.activity, SdkUtils.getResourceId(adapter.activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResourceId(adapter.activity, "layout_ingame_alertdialog_layout"));

        TextView title = (TextView) dialog.findViewById(SdkUtils.getResourceId(adapter.activity, "id_txt_title_alertDialog"));
        // Texts are Vietnamese when isVietnamese() is true, otherwise English.
        title.setText(!isVietnamese() ? "Notification" : "Thông Báo");

        TextView txtContent = (TextView) dialog.findViewById(SdkUtils.getResourceId(adapter.activity, "id_txt_alertDialog"));
        txtContent.setText(!isVietnamese() ? "Want to delete this account?" : "Bạn có thật sự muốn xóa tài khoản này?");

        dialog.setCancelable(true);

        Button btnOK = (Button) dialog.findViewById(SdkUtils.getResourceId(adapter.activity, "id_btn_alertDialog1"));
        btnOK.setText(!isVietnamese() ? "OK" : "Chấp nhận");
        btnOK.setOnClickListener(new ConfirmDeleteListener(this, session, dialog));

        Button btnNotOK = (Button) dialog.findViewById(SdkUtils.getResourceId(adapter.activity, "id_btn_alertDialog2"));
        btnNotOK.setText(!isVietnamese() ? "NO" : "Hủy");
        btnNotOK.setOnClickListener(new DismissClickListener(this, dialog));

        dialog.show();
    }
}
