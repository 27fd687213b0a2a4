/*
 * Drives the asynchronous file callees, each called with a session number. Each answer arrives as
 * a script call whose argument is a JSON object encoded inside a JSON string, and answers()
 * unwraps it. setUp starts the app and gives each test an io folder under the files dir, so paths
 * stay inside app storage.
 */
package com.melteno.lib.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melteno.app.AppActivity;
import com.melteno.app.TestSupport;
import com.melteno.lib.bridge.CalleeWrapper.*;
import com.melteno.lib.myTools.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncIoBridgeTest {

    /**
     * Every async answer script starts with this text, followed by a quoted JSON string and ")}".
     */
    private static final String PREFIX = "if(window.onNativeCallScript){window.onNativeCallScript(\"onAsyncIo\",";
    private AppActivity app;
    private String dir;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
        dir = app.getFilesDir() + "/io";
    }

    /** Checks the result the script receives for the session, as JSON ("null" when left out). */
    private static void answers(int session, String result) {
        // The quotes are escaped because the payload is a string literal. The closing brace keeps
        // session 1 from matching session 10.
        String script = TestSupport.awaitScript("\\\"session\\\":" + session + "}");
        assertTrue(script, script.startsWith(PREFIX) && script.endsWith(")}"));
        // Cuts off the prefix and the two-character ")}" ending, then Gson turns the string
        // literal back into the inner JSON text.
        String json = new Gson().fromJson(script.substring(PREFIX.length(), script.length() - 2), String.class);
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(session, answer.get("session").getAsInt());
        // String.valueOf prints a missing result as "null", the same as a JSON null.
        assertEquals(result, String.valueOf(answer.get("result")));
    }

    @Test
    public void fileOperations() {
        String file = dir + "/a/b.txt";
        // Ten characters but 11 bytes in UTF-8, because é takes two; the size answer below counts
        // bytes.
        String text = "h\u00e9llo \"x\"\n";
        // Writing into a/b.txt succeeds although the folders a and b do not exist yet.
        asyncWriteStringCallee.call(1, file, text);
        // Checks the exact script once: result comes before session.
        assertEquals(PREFIX + "\"{\\\"result\\\":true,\\\"session\\\":1}\")}", TestSupport.awaitScript("session"));
        asyncReadStringCallee.call(2, file);
        answers(2, new Gson().toJson(text));
        asyncIsFileCallee.call(3, file);
        answers(3, "true");
        asyncSizeCallee.call(4, file);
        answers(4, "11");
        asyncCopyCallee.call(5, file, dir + "/c.txt");
        answers(5, "true");
        asyncMoveCallee.call(6, dir + "/c.txt", dir + "/d.txt");
        answers(6, "true");
        asyncReadStringCallee.call(7, dir + "/d.txt");
        answers(7, new Gson().toJson(text));
        // Creating a file also creates its missing parent folder e, and the new file is empty.
        asyncCreateFileCallee.call(8, dir + "/e/f.txt");
        answers(8, "true");
        asyncSizeCallee.call(9, dir + "/e/f.txt");
        answers(9, "0");
        asyncDeleteCallee.call(10, file);
        answers(10, "true");
    }

    @Test
    public void folderOperations() {
        asyncMkdirpCallee.call(1, dir + "/x/y/z");
        answers(1, "true");
        asyncIsDirCallee.call(2, dir + "/x/y/z");
        answers(2, "true");
        // Its answer is not awaited; the listing below shows only the folder z.
        asyncCreateFileCallee.call(3, dir + "/x/y/z/f");
        asyncListCallee.call(4, dir + "/x/y");
        answers(4, "[\"z\"]");
        // The copy takes the whole tree, as the check on x2/y/z/f shows.
        asyncCopyCallee.call(5, dir + "/x", dir + "/x2");
        answers(5, "true");
        asyncExistsCallee.call(6, dir + "/x2/y/z/f");
        answers(6, "true");
        asyncDeleteCallee.call(7, dir + "/x");
        answers(7, "true");
        asyncExistsCallee.call(8, dir + "/x");
        answers(8, "false");
    }

    @Test
    public void batches() {
        asyncCreateFileCallee.call(1, dir + "/b/one");
        asyncCreateFileCallee.call(2, dir + "/b/two");
        asyncMkdirpCallee.call(3, dir + "/m");
        // Names are relative to the given folder, and the answer holds one result per name, in the
        // same order.
        asyncExistsBatchCallee.call(4, "[\"one\",\"two\",\"no\"]", dir + "/b");
        answers(4, "[true,true,false]");
        // Each source name moves to the target name at the same index: "one" becomes "1", and "no"
        // fails because it does not exist.
        asyncMoveBatchCallee.call(5, "[\"one\",\"no\"]", dir + "/b", "[\"1\",\"2\"]", dir + "/m");
        answers(5, "[true,false]");
        asyncDeleteBatchCallee.call(6, "[\"1\",\"2\"]", dir + "/m");
        answers(6, "[true,false]");
        asyncListCallee.call(7, dir + "/b");
        answers(7, "[\"two\"]");
    }

    @Test
    public void failuresAnswerWithoutThrowing() {
        String none = dir + "/none";
        asyncExistsCallee.call(1, none);
        answers(1, "false");
        asyncSizeCallee.call(2, none);
        // A missing file reports size -1 rather than 0.
        answers(2, "-1");
        asyncListCallee.call(3, none);
        answers(3, "[]");
        asyncReadStringCallee.call(4, none);
        answers(4, "null");
        asyncDeleteCallee.call(5, none);
        answers(5, "false");
        asyncMoveCallee.call(6, none, dir + "/m");
        answers(6, "false");
        asyncCopyCallee.call(7, none, dir + "/c");
        answers(7, "false");
        asyncCreateFileCallee.call(8, dir + "/f");
        // Writing under g fails because f is a file, not a folder.
        asyncWriteStringCallee.call(9, dir + "/f/g", "t");
        answers(9, "false");
        // Input that is not JSON gives a null result instead of an array.
        asyncExistsBatchCallee.call(10, "not json", dir);
        answers(10, "null");
    }

    @Test
    public void localStorageWritesThenReads() {
        assertTrue(new LocalStorage(app, "save/slot/data.json").writeContent("{\"level\":3}"));
        // A second instance reads back what the first one wrote.
        assertEquals("{\"level\":3}", new LocalStorage(app, "save/slot/data.json").readContent());
    }
}
