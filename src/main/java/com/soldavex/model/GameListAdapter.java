/*
 * Shows games as rows with a name, an icon loaded through Volley's ImageLoader and a player count
 * labelled in the current language. Tapping a row opens its link through GameLinkClickListener.
 * The games list passed to the constructor backs getCount and getView, and the listener reads it
 * by position.
 */
package com.soldavex.model;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soldavex.manager.VolleyHolder;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class GameListAdapter extends ArrayAdapter {

    ArrayList games = new ArrayList();
    private Activity activity;

    public GameListAdapter(Activity activity, ArrayList games) {
        // Nothing is passed to super, so the ArrayAdapter's own list stays empty.
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games != null ? games.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = activity.getLayoutInflater().inflate(
                SdkUtils.getResourceId(activity, "layout_ingame_gamelist_row"), null);

        TextView gameLabel = (TextView) rowView.findViewById(SdkUtils.getResourceId(activity,
                "id_id_gamename"));

        // In landscape the name label is set to wrap its text, replacing the layout params from
        // the row layout. In portrait those params are kept.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            gameLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        gameLabel.setText(((GameItem) games.get(position)).getName());
        NetworkImageView networkImageView = (NetworkImageView) rowView
                .findViewById(SdkUtils.getResourceId(activity, "id_icon"));


        ProgressBar progressBar =
                (ProgressBar) rowView.findViewById(SdkUtils.getResourceId(activity, "id_progress"));
        // The progress indicator is hidden for every row.
        progressBar.setVisibility(View.GONE);


        networkImageView.setImageUrl(((GameItem) games.get(position)).getIconUrl(),
                VolleyHolder.getImageLoader());

        TextView playerAmount = (TextView) rowView.findViewById(SdkUtils.getResourceId(
                activity, "id_gamer_amount"));

        // "players" in English, otherwise the Vietnamese label.
        String label = !SdkUtils.isVietnamese() ? "players" : "người chơi";

        // The count is not formatted: a game with 1200 players shows "1200 players" in English.
        playerAmount.setText(("" + ((GameItem) games.get(position)).getPlayers()) + " " + label);

        ImageView downloadLogo = (ImageView) rowView.findViewById(SdkUtils.getResourceId(
                activity, "id_download"));
        rowView.setOnClickListener(new GameLinkClickListener(this, position));

        return rowView;
    }
}
