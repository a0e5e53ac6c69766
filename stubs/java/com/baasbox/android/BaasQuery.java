/*
 * Stand-in for the BaasBox Android client (not available here): builds the criteria of a document
 * fetch, sent as the query parameters where, params, orderBy, page and recordsPerPage (the protocol
 * is described in BaasBox.java).
 */
package com.baasbox.android;

import android.net.Uri;

/**
 * Document queries, made with builder().
 */
public class BaasQuery {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the parts of a query; criteria() makes them a Criteria.
     */
    public static class Builder {
        private String where;
        private Object[] params = new Object[0];
        private String orderBy;
        private int page;
        private int recordsPerPage;

        /**
         * The 0-based page of recordsPerPage documents.
         */
        public Builder pagination(int page, int recordsPerPage) {
            this.page = page;
            this.recordsPerPage = recordsPerPage;
            return this;
        }

        /**
         * "field asc" or "field desc".
         */
        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        /**
         * A condition such as "field = ?", its ? filled from whereParams.
         */
        public Builder where(String where) {
            this.where = where;
            return this;
        }

        public Builder whereParams(Object... params) {
            this.params = params;
            return this;
        }

        public Criteria criteria() {
            Uri.Builder query = new Uri.Builder();
            if (where != null) {
                query.appendQueryParameter("where", where);
            }
            for (Object param : params) {
                query.appendQueryParameter("params", String.valueOf(param));
            }
            if (orderBy != null) {
                query.appendQueryParameter("orderBy", orderBy);
            }
            if (recordsPerPage > 0) {
                query.appendQueryParameter("page", Integer.toString(page));
                query.appendQueryParameter("recordsPerPage", Integer.toString(recordsPerPage));
            }
            return new Criteria(query.build().getEncodedQuery());
        }
    }

    /**
     * A finished query: its encoded query string, or null when it sets nothing.
     */
    public static class Criteria {
        final String query;

        private Criteria(String query) {
            this.query = query;
        }
    }
}
