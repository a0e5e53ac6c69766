/*
 * Binds rows of a tweak cursor into list items and lets the user delete a tweak, mark one as
 * active, or open it for editing. The active tweak is kept in default shared preferences as
 * "selected_tweak_id" (default 1), alongside "selected_tweak_position". deleteRow and
 * setTweakAsActive write those keys, and onBindViewHolder reads the id to show or hide each row's
 * active marker. Deletion goes through the content resolver on StorageContentProvider.TWEAKS_URI,
 * and marking a tweak active sends a change notification on that same URI. Tapping a row starts
 * TweakActivity with the row's "_id" passed as "tweak_id".
 */
package com.telreren.simple;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.telreren.simple.http.Tweak;
import com.telreren.simple.storage.StorageContentProvider;

import java.util.List;

public class TweakManagerAdapter extends CursorRecyclerViewAdapter<TweakManagerAdapter.TweakViewHolder> {

    Cursor cursor;
    Context context;
    /**
     * Shared with deleteRow, setTweakAsActive and onBindViewHolder, which together keep the
     * active-tweak selection in step.
     */
    SharedPreferences defPref;
    List<Tweak> tweaks;

    public class TweakViewHolder extends RecyclerView.ViewHolder {

        TextView tweakNameView;
        ImageView popupMenuIcon;
        ImageView cloudIndicatorView;
        ImageView isActiveView;
        TextView lastModifiedView;

        public TweakViewHolder(View view) {
            super(view);
            tweakNameView = view.findViewById(R.id.tweak_name);
            popupMenuIcon = view.findViewById(R.id.popup_menu_icon);
            cloudIndicatorView = view.findViewById(R.id.cloud_indicator);
            isActiveView = view.findViewById(R.id.is_active);
            lastModifiedView = view.findViewById(R.id.last_modified);
        }
    }

    public TweakManagerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.cursor = cursor;
        this.context = context;
        defPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public TweakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tweak_list_item, parent, false);
        return new TweakViewHolder(v);
    }

    public int getIdFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Deletes by "_id". If the deleted row was the selected one, the selection falls back to id 1
     * and position 0, which are the same defaults that onBindViewHolder assumes when nothing is
     * stored.
     */
    public void deleteRow(int itemId) {
        context.getContentResolver().delete(StorageContentProvider.TWEAKS_URI, "_id= ?", new String[]{Integer.toString(itemId)});

        if (defPref.getLong("selected_tweak_id", 1) == itemId) {
            SharedPreferences.Editor editor = defPref.edit();
            editor.putLong("selected_tweak_id", 1);
            editor.putInt("selected_tweak_position", 0);
            // commit writes synchronously, so the reset selection is stored before this method
            // returns.
            editor.commit();
        }
    }

    void setTweakAsActive(long selectedId) {
        SharedPreferences.Editor editor = defPref.edit();
        editor.putLong("selected_tweak_id", selectedId);
        // The position is derived from the id, so id 4 stores position 3.
        editor.putInt("selected_tweak_position", (int) selectedId - 1);
        editor.commit();
        // Changing preferences raises no content change by itself, so observers of TWEAKS_URI are
        // notified here to learn that the active tweak moved.
        context.getContentResolver().notifyChange(StorageContentProvider.TWEAKS_URI, null);
    }

    @Override
    public void onBindViewHolder(final TweakViewHolder holder, final Cursor cursor) {

        Tweak.Payload payload = Utils.parsePayload(cursor);
        final int tweakId = getIdFromCursor(cursor);
        long lastModTime = Utils.getLongFromCursor("timeadded", cursor);
        TimeAgo timeAgo = new TimeAgo(context);
        // The stored time is taken as seconds and scaled to milliseconds for TimeAgo, so 90
        // becomes 90000.
        String lastModifiedText = "modified " + timeAgo.timeAgo(lastModTime * 1000L);
        holder.lastModifiedView.setText(lastModifiedText);
        holder.tweakNameView.setText(payload.getName());
        // The cloud indicator is hidden on every row this adapter binds.
        holder.cloudIndicatorView.setVisibility(View.GONE);

        // With no stored selection the default of 1 applies, so the row whose _id is 1 shows as
        // active.
        if (defPref.getLong("selected_tweak_id", 1) == tweakId) {
            holder.isActiveView.setVisibility(View.VISIBLE);
        } else {
            holder.isActiveView.setVisibility(View.GONE);
        }

        holder.popupMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(view.getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.manager_item_popup_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The position is read at click time rather than bind time, and the cursor
                        // is moved there to fetch that row's current id. Delete uses tweakId
                        // captured at bind time, while set-as-active uses this freshly read id.
                        int position = holder.getAdapterPosition();
                        cursor.moveToPosition(position);
                        long selectedId = getIdFromCursor(cursor);

                        int itemId = menuItem.getItemId();
                        if (itemId == R.id.delete) {
                            deleteRow(tweakId);
                        } else if (itemId == R.id.set_as_active) {
                            setTweakAsActive(selectedId);
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // As in the popup, the row's id is looked up from its position at the time of the
                // click.
                int position = holder.getAdapterPosition();
                cursor.moveToPosition(position);
                int clickedTweakId = getIdFromCursor(cursor);
                Intent intent = new Intent(TweakManagerAdapter.this.context, TweakActivity.class);
                // The id is sent as an int extra under "tweak_id".
                intent.putExtra("tweak_id", clickedTweakId);
                TweakManagerAdapter.this.context.startActivity(intent);
            }
        });
    }
}
