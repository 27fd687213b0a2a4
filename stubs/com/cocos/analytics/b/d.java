/*
 * Replacement for the analytics SDK's upload (the SDK is not served): posts the stored records as
 * one JSON array and deletes them when the server takes them.
 */
package com.cocos.analytics.b;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class d implements Runnable {
    private static String uploadUrl = null;
    private static final OkHttpClient client = new OkHttpClient();

    d(a logManager) {
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public final void run() {
        try {
            List<Object[]> records = f.d();
            if (records.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            for (Object[] record : records) {
                array.put(new JSONObject(new String((byte[]) record[1], StandardCharsets.UTF_8)));
            }
            Request request = new Request.Builder().url(uploadUrl)
                    .post(RequestBody.create(array.toString(), MediaType.parse("application/json")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    com.cocos.analytics.c.b.b("upload failed: " + response.code());
                    return;
                }
            }
            for (Object[] record : records) {
                f.a((Long) record[0]);
            }
            com.cocos.analytics.c.b.c("uploaded " + records.size() + " records");
        } catch (Exception e) {
            com.cocos.analytics.c.b.a(e);
        }
    }
}
