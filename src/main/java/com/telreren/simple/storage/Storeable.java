/*
 * Base for objects read from JSON or a database cursor; the JSON constructor fills the object
 * through the subclass's fromJSON.
 */
package com.telreren.simple.storage;

import android.database.Cursor;

import org.json.JSONObject;

public abstract class Storeable {

    public Storeable(JSONObject jsonObject) {
        fromJSON(jsonObject);
    }

    public Storeable(Cursor cursor) {
    }

    public abstract JSONObject toJSON();

    public abstract void fromJSON(JSONObject jsonObject);

    public abstract void fromCursor(Cursor cursor);

}
