/*
 * Gson helpers that parse a batch body received by the collector server and pick records out of
 * it. Each batch is an object whose "b" member holds a header under "h" and arrays of records
 * keyed by record type, such as "ev", "t", "err" and "app".
 */
package com.obrefen.dace;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static org.junit.Assert.assertNotNull;

/** Reads the batches that the collector stand-in received. */
final class Batches {

    static JsonObject parse(String batch) {
        assertNotNull("no batch reached the collector", batch);
        return JsonParser.parseString(batch).getAsJsonObject();
    }

    static JsonArray group(JsonObject batch, String type) {
        JsonObject b = batch.getAsJsonObject("b");
        // A type with no records yields an empty array rather than null, so callers can take
        // size() or iterate without a check.
        return b.has(type) ? b.getAsJsonArray(type) : new JsonArray();
    }

    static JsonObject header(JsonObject batch) {
        return batch.getAsJsonObject("b").getAsJsonObject("h");
    }

    /** The first record of the group whose field has the value, or null. */
    static JsonObject find(JsonObject batch, String type, String field, String value) {
        for (JsonElement record : group(batch, type)) {
            JsonObject obj = record.getAsJsonObject();
            if (obj.has(field) && value.equals(obj.get(field).getAsString())) {
                return obj;
            }
        }
        return null;
    }
}
