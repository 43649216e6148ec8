/*
 * Treats a server reply as successful only when its "status" field is the integer 1.
 */
package com.calvito.wallpaper.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonStatus {
    public static boolean getJsonStatus(JsonObject jsonObject){
        JsonElement jsonElement = jsonObject.get("status");
        return jsonElement.getAsInt() == 1;
    }
}
