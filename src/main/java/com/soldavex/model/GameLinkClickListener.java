/*
 * Opens the link of the game at a fixed list position. It starts an ACTION_VIEW intent from the
 * activity held by the SoldaVex instance, so the system chooses the app that handles that URL.
 */
package com.soldavex.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.soldavex.manager.SoldaVex;

class GameLinkClickListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final int position;

    GameLinkClickListener(GameListAdapter gameListAdapter, int position) {
        this.adapter = gameListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(((GameItem) adapter.games.get(position)).getUrl()));
        SoldaVex.getInstance().getActivity().startActivity(browserIntent);
    }
}
