/*
 * Binds bookmark rows for the computer list and keeps a map from computer id to each bound row's
 * status icon, so power-status updates can repaint icons without rebuilding the list. getView
 * fills the label, hostname and icons by bookmark type, reads the starting status from the owning
 * activity's computersState, and tags both the row and its power icon with the connection
 * reference string that click handlers later read. updateStatusIcon is called from the activity's
 * timer thread and posts its view change to this adapter's handler.
 */
package com.mitador.rdp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.freerdp.freerdpcore.domain.BookmarkBase;
import com.freerdp.freerdpcore.domain.ConnectionReference;
import com.freerdp.freerdpcore.domain.PlaceholderBookmark;
import com.mitador.rdp.service.SPService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputerArrayAdapter extends ArrayAdapter<BookmarkBase> {
    ComputerListActivity computerListActivity;
    SPService spService;
    private Handler handler;
    /**
     * Keyed by values[0] of a manual bookmark's decoded label; getView removes a reused icon
     * before rebinding, so only icons of currently bound manual rows remain.
     */
    Map<String, ImageView> statusIconMap;

    public ComputerArrayAdapter(ComputerListActivity context, int textViewResourceId, List<BookmarkBase> objects) {
        super(context, textViewResourceId, objects);
        this.computerListActivity = context;
        this.spService = SPService.getInstance();
        // Built on the UI thread by the activity, so updateStatusIcon's runnables change views
        // there.
        this.handler = new Handler();
        this.statusIconMap = new HashMap<String, ImageView>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View curView = convertView;

        // A new row is inflated only when the list offers none to reuse.
        if (curView == null) {
            curView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookmark_list_item, null);
        }

        BookmarkBase bookmark = getItem(position);
        ImageView status_icon = (ImageView) curView.findViewById(R.id.bookmark_icon1);
        TextView label = (TextView) curView.findViewById(R.id.bookmark_text1);
        TextView hostname = (TextView) curView.findViewById(R.id.bookmark_text2);
        ImageView powerOn_icon = (ImageView) curView.findViewById(R.id.bookmark_icon2);

        assert label != null;
        assert hostname != null;
        String refStr;
        label.setText(bookmark.getDomain());
        powerOn_icon.setVisibility(View.VISIBLE);
        // A recycled row's icon no longer belongs to the id that it showed before.
        statusIconMap.values().remove(status_icon);

        // bookmark types: 1 = manual, 2 = hostname, 3 = placeholder
        if (bookmark.getType() == 1) {
            // values[0] is the key for status lookups and the icon map; values[1] is shown under
            // the label.
            String[] values = SPSettings.convertLabel2values(bookmark.getLabel());
            hostname.setText(values[1]);
            refStr = ConnectionReference.getManualBookmarkReference(bookmark.getId());
            powerOn_icon.setImageResource(R.drawable.poweron);

            Integer status = computerListActivity.computersState.get(values[0]);
            statusIconMap.put(values[0], status_icon);
            // Only status 1 shows the power-on icon; a missing entry, before the first poll
            // answers, or any other value shows power-off.
            if (status != null && status == 1)
                 status_icon.setImageResource(R.drawable.status_poweron);
            else
                 status_icon.setImageResource(R.drawable.status_poweroff);

        } else if (bookmark.getType() == 2) {
            hostname.setText(" ");
            refStr = ConnectionReference.getHostnameReference(bookmark.getLabel());
            powerOn_icon.setImageResource(R.drawable.poweron);
            status_icon.setImageResource(R.drawable.status_poweroff);
        } else if (bookmark.getType() == 3) {
            hostname.setText(" ");
            refStr = ConnectionReference.getPlaceholderReference(((PlaceholderBookmark) bookmark.get()).getName());
            // Placeholder rows hide the power button, so only manual and hostname rows can open
            // the power popup.
            powerOn_icon.setVisibility(View.GONE);
            status_icon.setImageResource(R.drawable.status_poweroff);
        } else {
            // An unknown type still gets an empty tag, so a reused row never keeps the reference
            // of the bookmark it showed before.
            refStr = "";
            assert false;
        }

        powerOn_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the reference from the icon's tag, which getView sets at its end on every
                // bind.
                String refStr = v.getTag().toString();

                Bundle bundle = new Bundle();
                bundle.putString("refStr", refStr);
                bundle.putString("intentType", "power");
                Intent bookmarkIntent = new Intent(getContext(), PopupMenuActivity.class);
                bookmarkIntent.putExtras(bundle);
                getContext().startActivity(bookmarkIntent);
            }
        });

        // The activity's click and context-menu handlers read this tag to learn which bookmark a
        // row shows.
        curView.setTag(refStr);
        powerOn_icon.setTag(refStr);

        return curView;
    }

    public void addItems(List<BookmarkBase> newItems) {
        for (BookmarkBase item : newItems)
            add(item);
    }

    public void replaceItems(List<BookmarkBase> newItems) {
        clear();
        for (BookmarkBase item : newItems)
            add(item);
    }

    /**
     * Removes only the first item with this id, then stops; if none match, the list is unchanged.
     */
    public void remove(long bookmarkId) {
        for (int i = 0; i < getCount(); i++) {
            BookmarkBase bm = getItem(i);

            if (bm.getId() == bookmarkId) {
                remove(bm);
                break;
            }
        }
    }

    /**
     * Callable from any thread; if no bound row shows cid, the update is dropped and the row takes
     * its state from computersState when next bound.
     */
    public void updateStatusIcon(final String cid, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageView status_icon = statusIconMap.get(cid);
                if (status_icon != null) {
                    if (status == 1)
                        status_icon.setImageResource(R.drawable.status_poweron);
                    else
                        status_icon.setImageResource(R.drawable.status_poweroff);
                }
            }
        });
    }

}
