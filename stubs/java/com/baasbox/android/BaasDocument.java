/*
 * Stand-in for the BaasBox Android client (not available here): a document of a collection,
 * fetched with GET /document/<collection> (the protocol is described in BaasBox.java).
 */
package com.baasbox.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One JSON document with its fields read by name.
 */
public class BaasDocument {
    private final JSONObject data;

    private BaasDocument(JSONObject data) {
        this.data = data;
    }

    /**
     * All documents of the collection.
     */
    public static BaasResult<List<BaasDocument>> fetchAllSync(String collection) {
        return fetch("/document/" + collection);
    }

    /**
     * The documents of the collection that the criteria select, in its order and page.
     */
    public static BaasResult<List<BaasDocument>> fetchAllSync(String collection, BaasQuery.Criteria criteria) {
        return fetch("/document/" + collection + (criteria.query == null ? "" : "?" + criteria.query));
    }

    private static BaasResult<List<BaasDocument>> fetch(String path) {
        try {
            JSONArray array = BaasBox.request("GET", path, null).getJSONArray("data");
            List<BaasDocument> documents = new ArrayList<BaasDocument>();
            for (int i = 0; i < array.length(); i++) {
                documents.add(new BaasDocument(array.getJSONObject(i)));
            }
            return BaasResult.success(documents);
        } catch (IOException | JSONException e) {
            return BaasResult.failure(e);
        }
    }

    /**
     * The field as text; null when the document has no such field.
     */
    public String getString(String name) {
        return data.optString(name, null);
    }

    public String getString(String name, String otherwise) {
        return data.optString(name, otherwise);
    }

    /**
     * The field as a number; 0 when the document has no such field.
     */
    public int getInt(String name) {
        return data.optInt(name);
    }
}
