// Stand-in for Minecraft's net.minecraft.util.GsonHelper: typed reads from Gson JSON objects (plain, written from the mod's calls).
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement required(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a value");
        }
        return element;
    }

    private static JsonElement primitive(JsonElement element, String member, String type) {
        if (!element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + member + " to be a " + type + ", was " + element);
        }
        return element;
    }

    /**
     * Error messages in this stub quote the element itself, where Minecraft names the element's
     * JSON type instead.
     */
    public static String convertToString(JsonElement element, String member) {
        if (!element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + member + " to be a string, was " + element);
        }
        return element.getAsString();
    }

    public static JsonObject convertToJsonObject(JsonElement element, String member) {
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + member + " to be a JsonObject, was " + element);
        }
        return element.getAsJsonObject();
    }

    public static JsonArray convertToJsonArray(JsonElement element, String member) {
        if (element == null || !element.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + member + " to be a JsonArray, was " + element);
        }
        return element.getAsJsonArray();
    }

    public static String getAsString(JsonObject json, String member) {
        return convertToString(required(json, member), member);
    }

    public static String getAsString(JsonObject json, String member, String fallback) {
        return json.has(member) ? getAsString(json, member) : fallback;
    }

    public static int getAsInt(JsonObject json, String member) {
        return number(required(json, member), member).getAsInt();
    }

    public static int getAsInt(JsonObject json, String member, int fallback) {
        return json.has(member) ? getAsInt(json, member) : fallback;
    }

    public static float getAsFloat(JsonObject json, String member, float fallback) {
        return json.has(member) ? number(required(json, member), member).getAsFloat() : fallback;
    }

    public static double getAsDouble(JsonObject json, String member, double fallback) {
        return json.has(member) ? number(required(json, member), member).getAsDouble() : fallback;
    }

    /**
     * Only a JSON boolean is accepted here. Minecraft's boolean read takes any primitive and lets
     * Gson convert it, so a string such as "true" passes there but throws here.
     */
    public static boolean getAsBoolean(JsonObject json, String member) {
        JsonElement element = primitive(required(json, member), member, "Boolean");
        if (!element.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Boolean, was " + element);
        }
        return element.getAsBoolean();
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        return json.has(member) ? getAsBoolean(json, member) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        return convertToJsonObject(required(json, member), member);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        return convertToJsonArray(required(json, member), member);
    }

    private static JsonElement number(JsonElement element, String member) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + member + " to be a number, was " + element);
        }
        return element;
    }
}
