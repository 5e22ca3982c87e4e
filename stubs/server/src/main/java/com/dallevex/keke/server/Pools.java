package com.dallevex.keke.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

/** The draws from a configured pool whose slots carry a weight. */
final class Pools {
    private Pools() {
    }

    /** A slot of the pool, picked by its weight. */
    static JsonObject pick(Random random, JsonArray pool) {
        int total = 0;
        for (JsonElement e : pool) {
            total += e.getAsJsonObject().get("weight").getAsInt();
        }
        int r = random.nextInt(total);
        for (JsonElement e : pool) {
            r -= e.getAsJsonObject().get("weight").getAsInt();
            if (r < 0) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("empty pool");
    }
}
