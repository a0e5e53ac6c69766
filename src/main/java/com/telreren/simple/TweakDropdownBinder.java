/*
 * Binds rows of a tweaks cursor into a dropdown item. The text view gets the column value, and a
 * separate indicator is shown only for tweaks that are not inbuilt and were added less than two
 * days ago.
 */
package com.telreren.simple;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

class TweakDropdownBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() == R.id.dropdown_text_view) {
            TextView textView = (TextView) view;
            textView.setText(cursor.getString(columnIndex));
            return true;
        } else if (view.getId() == R.id.new_indicator) {

            boolean inbuilt = cursor.getInt(cursor.getColumnIndex("inbuilt")) == 1;
            long timeAdded = cursor.getLong(cursor.getColumnIndex("timeadded"));


            // timeadded is compared in seconds against 60*60*24*2 = 172800; e.g. a row added 3600
            // s ago shows the marker.
            if (((System.currentTimeMillis()/1000L )- timeAdded) < 60*60*24*2) {
                if (!inbuilt) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }

            view.invalidate();

            return true;
        }

        // Returning false lets SimpleCursorAdapter bind any other view in its default way.
        return false;
    }
}
