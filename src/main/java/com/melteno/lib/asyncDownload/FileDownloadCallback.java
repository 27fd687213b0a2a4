/*
 * OkHttp Callback that streams a successful response body to a fixed save path and reports the
 * outcome through onFinish or onError, which subclasses implement. Transport failures and non-2xx
 * statuses go to onError without opening the file.
 */
package com.melteno.lib.asyncDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

abstract class FileDownloadCallback implements Callback {

    private String savePath;

    public FileDownloadCallback(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            // The status code is carried in the message, for example 'HTTP 404'.
            onError(new IOException("HTTP " + response.code()));
            return;
        }
        saveFile(response);
    }


    //文件下载
    private void saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();

            File file = new File(savePath);
            fos = new FileOutputStream(file);
            // Copies in 2048-byte chunks so the body is never held whole in memory; an existing
            // file at the path is overwritten.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            // Runs on OkHttp's callback thread, before the streams are closed in finally.
            onFinish(file);

        } catch (Exception e) {
            // Read and write errors, and any exception thrown by onFinish itself, also end up in
            // onError.
            onError(e);
        } finally {
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
        }

    }

    public abstract void onError(Exception e);
    public abstract void onFinish(File file);

}
