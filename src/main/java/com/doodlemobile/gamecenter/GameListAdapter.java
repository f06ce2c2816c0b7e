/*
 * Adapts the game list to rows, each showing a name, a company and an icon. Icons are fetched once
 * per position on the activity's shared executor and cached in an array. When an icon arrives, a
 * message to the activity's main-looper handler refreshes the list, and getView then shows the
 * cached bitmap. Tapping a row opens that game's market URI.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.games.GameInfo;
import com.doodlemobile.gamecenter.net.ImageFetcher;

import java.util.List;

/**
 * @brief GameListAdapter shows each game's name, company and icon (fetched
 *        off the UI thread); a tap opens the game's market page
 */
final class GameListAdapter extends ArrayAdapter<GameInfo> {
	private final MoreGamesActivity activity;
	private final int layoutId;
	/**
	 * Cached icons, indexed by list position. The array is sized from the item count at
	 * construction, so each position must stay below that count.
	 */
	private final Bitmap[] icons;
	/**
	 * Marks positions whose fetch has started, so scrolling back does not fetch again. A fetch
	 * that returns null keeps its mark, so it is not retried.
	 */
	private final boolean[] fetching;

	GameListAdapter(final MoreGamesActivity activity, final Context context, final int layoutId,
			final List<GameInfo> items) {
		super(context, layoutId, items);
		this.activity = activity;
		this.layoutId = layoutId;
		icons = new Bitmap[items.size()];
		fetching = new boolean[items.size()];
	}

	private int id(final String name) {
		return ResourceLookup.getId(AppContextInfo.getInstance(getContext()).packageName, "id", name);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// A recycled row view is reused, and a new one is inflated only when none is offered.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		final GameInfo info = getItem(position);
		((TextView) view.findViewById(id("name"))).setText(info.gameName);
		((TextView) view.findViewById(id("company"))).setText(info.companyName);
		((ImageView) view.findViewById(id("icon"))).setImageBitmap(icons[position]);
		if (!fetching[position]) {
			fetching[position] = true;
			MoreGamesActivity.executor.execute(new Runnable() {
				public void run() {
					final byte[] bytes = ImageFetcher.fetch(info.iconUri);
					if (bytes == null)
						return;
					// The icon is decoded on the executor thread; only the handler message below
					// touches the adapter on the UI thread.
					icons[position] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					// The handler calls notifyDataSetChanged on the main looper, so getView runs
					// again and picks up the new bitmap.
					activity.handler.sendEmptyMessage(0);
				}
			});
		}
		// The listener is set again on every bind because a recycled view may have shown another
		// game.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.marketUri)));
			}
		});
		return view;
	}
}
