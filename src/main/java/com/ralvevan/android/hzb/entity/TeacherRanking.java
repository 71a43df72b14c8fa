/*
 * Holds a ranking scope and a list of entries, each with a user id, a rank and a coin amount,
 * parsed from JSON by fromJSON. getUserRanking finds a user's rank by scanning the list in order,
 * and getUserIds gathers the user ids of all entries into a set.
 */
package com.ralvevan.android.hzb.entity;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeacherRanking {

    /**
     * One ranking entry: a user id with its rank and coin amount.
     */
    public static class Item {
        public long userId;
        public int ranking;
        public int coin;
    }

    public String scope;
    public List<Item> users;

    public TeacherRanking() {
        users = new ArrayList<Item>();
    }

    /**
     * Returns the rank of the first entry whose userId matches. If nothing matches, or the list is
     * empty, it returns -1.
     */
    public int getUserRanking(long userId) {
        for (Item user : users) {
            if (user.userId == userId) {
                return user.ranking;
            }
        }

        return -1;
    }

    public Set<Long> getUserIds() {
        Set<Long> ids = new HashSet<Long>();

        for (Item user : users) {
            ids.add(user.userId);
        }

        return ids;
    }

    @NonNull
    public static TeacherRanking fromJSON(JSONObject json) {
        TeacherRanking ranking = new TeacherRanking();

        // scope is an empty string when the key is missing.
        ranking.scope = json.optString("scope");

        // If users is missing or is not an array, the list stays empty, because the constructor
        // already created it.
        JSONArray items = json.optJSONArray("users");
        if (items != null) {
            for (int i = 0; i < items.length(); ++i) {
                JSONObject ranking_json = items.optJSONObject(i);
                Item rankingItem = new Item();
                // The id is read from the key uid; a missing key gives 0.
                rankingItem.userId = ranking_json.optLong("uid");
                rankingItem.ranking = ranking_json.optInt("ranking");
                rankingItem.coin = ranking_json.optInt("coin");

                ranking.users.add(rankingItem);
            }
        }

        return ranking;
    }

}
