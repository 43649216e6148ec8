/*
 * Turns a string map into a JSON object, so a map with type=x becomes {"type":"x"}, and returns
 * its encrypted Base64 form from Encrypt.getEncryptedParams for use as request data.
 */
package com.calvito.wallpaper.util;

import com.google.gson.JsonObject;

import java.util.Map;

public class HttpUtils {
    public static String getData(Map<String,String> map){
        JsonObject jsonObject = new JsonObject();
        for (String key : map.keySet()){
            jsonObject.addProperty(key,map.get(key));
        }
        return Encrypt.getEncryptedParams(jsonObject.toString());
    }
}
