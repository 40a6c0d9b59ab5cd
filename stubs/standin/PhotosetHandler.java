// Stand-in (own code) for Flickr's GET services/rest/?method=flickr.photosets.getPhotos: lists a photoset's photos built from the asked id.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every photoset id names a set; its size (4 to 11 photos) and the photo ids follow from the id's
 * digits. The extras asked for (url_l, url_m, description) are added to each photo, the image
 * URLs pointing at this server's photos/ path. An unknown method or a missing id answers stat
 * "fail" as Flickr does.
 */
public class PhotosetHandler implements StandInServer.Handler {

    private final StandInServer server;

    public PhotosetHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) {
        // No api_key is checked, while Flickr fails a call that lacks a valid one.
        if (!"flickr.photosets.getPhotos".equals(first(query, "method"))) {
            return fail(112, "Method not found");
        }
        String photosetId = first(query, "photoset_id");
        if (photosetId == null || !photosetId.matches("\\d+")) {
            return fail(1, "Photoset not found");
        }
        List<String> extras = Arrays.asList(String.valueOf(first(query, "extras")).replace(" ", "").split(","));
        int count = 4 + (int) (Long.parseLong(photosetId.substring(Math.max(0, photosetId.length() - 6))) % 8);

        JsonArray photos = new JsonArray();
        for (int i = 1; i <= count; i++) {
            String id = photosetId + String.format("%02d", i);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id);
            photo.addProperty("secret", Integer.toHexString(id.hashCode()));
            photo.addProperty("server", "stand-in");
            photo.addProperty("farm", 1);
            photo.addProperty("title", "Photo " + i + " of set " + photosetId);
            photo.addProperty("isprimary", i == 1 ? "1" : "0");
            photo.addProperty("ispublic", 1);
            photo.addProperty("isfriend", 0);
            photo.addProperty("isfamily", 0);
            if (extras.contains("description")) {
                JsonObject description = new JsonObject();
                description.addProperty("_content", "Photo <b>" + i + "</b> of " + count);
                photo.add("description", description);
            }
            addImage(photo, extras, "l", id, 1024, 683);
            addImage(photo, extras, "m", id, 500, 333);
            photos.add(photo);
        }

        JsonObject photoset = new JsonObject();
        photoset.addProperty("id", photosetId);
        photoset.addProperty("primary", photosetId + "01");
        // Echoes the user_id argument, or "null" without one; Flickr gives the set owner's id.
        photoset.addProperty("owner", String.valueOf(first(query, "user_id")));
        photoset.addProperty("ownername", "stand-in");
        photoset.add("photo", photos);
        // The page and per_page arguments are ignored, so every photo comes on page 1.
        photoset.addProperty("page", 1);
        photoset.addProperty("per_page", 500);
        photoset.addProperty("perpage", 500);
        photoset.addProperty("pages", 1);
        photoset.addProperty("title", "Photoset " + photosetId);
        photoset.addProperty("total", count);
        JsonObject answer = new JsonObject();
        answer.add("photoset", photoset);
        answer.addProperty("stat", "ok");
        // Always bare JSON; Flickr answers XML unless format=json, and wraps JSON in
        // jsonFlickrApi(...) unless nojsoncallback=1.
        return new StandInServer.Reply(200, answer.toString());
    }

    private void addImage(JsonObject photo, List<String> extras, String size, String id, int width, int height) {
        if (extras.contains("url_" + size)) {
            photo.addProperty("url_" + size, server.baseUrl() + "photos/" + id + "_" + size + ".jpg");
            photo.addProperty("height_" + size, height);
            photo.addProperty("width_" + size, width);
        }
    }

    private static StandInServer.Reply fail(int code, String message) {
        return new StandInServer.Reply(200, "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":\"" + message + "\"}");
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
