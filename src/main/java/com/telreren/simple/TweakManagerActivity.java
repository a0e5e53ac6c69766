/*
 * Lists the user-created tweaks (rows with inbuilt = 0), newest first. A CursorLoader reads them
 * from the tweaks content provider and TweakManagerAdapter shows them in a RecyclerView. The
 * floating add button opens TweakActivity without a tweak_id extra, which makes it create a new
 * tweak, and up navigation returns to the parent activity.
 */
package com.telreren.simple;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telreren.simple.storage.StorageContentProvider;

public class TweakManagerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView recyclerView;
    FloatingActionButton addButton;
    TweakManagerAdapter adapter;
    Toolbar toolbar;
    /**
     * Identifies this activity's single loader; initLoader reuses an existing loader with this id
     * instead of creating a new one.
     */
    public final int loaderId = 250;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweak_manager);

        toolbar = findViewById(R.id.manager_toolbar);
        setSupportActionBar(toolbar);
        ActionBar toolbarActionBar = getSupportActionBar();
        toolbarActionBar.setDisplayHomeAsUpEnabled(true);
        toolbarActionBar.setHomeAsUpIndicator(R.drawable.arrow_left);

        recyclerView = findViewById(R.id.recycler_view);
        addButton = findViewById(R.id.add_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras: TweakActivity treats the absence of tweak_id as a new tweak.
                startActivity(new Intent(TweakManagerActivity.this, TweakActivity.class));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Starts or reconnects to the loader; results arrive in onLoadFinished.
        getLoaderManager().initLoader(loaderId, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only non-inbuilt rows, ordered by timeadded descending so the most recently added tweak
        // comes first.
        return new CursorLoader(this, StorageContentProvider.TWEAKS_URI, null, "inbuilt = 0", null, "timeadded desc");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each delivered cursor, including reloads after data changes, gets a fresh adapter set on
        // the list.
        adapter = new TweakManagerAdapter(this, data);
        recyclerView.setAdapter(adapter);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
