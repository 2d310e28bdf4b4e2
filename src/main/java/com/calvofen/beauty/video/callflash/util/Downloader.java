/*
 * Downloads a file to a local path derived from its URL, reporting failure, progress and success
 * through a DownloadCallback. The two bundled theme video paths are served by copying the "theme"
 * assets instead of using the network. Network downloads run on OkHttp's background thread, write
 * to a ".temp" file that is renamed when complete, and send Handler messages (0 = failure, 1 =
 * progress, 2 = success) that the Handler turns into callback calls. Each instance has a single
 * callback field, so starting a second download replaces the callback that the first download's
 * messages reach.
 */
package com.calvofen.beauty.video.callflash.util;

import android.os.Handler;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Downloader {
    private final OkHttpClient httpClient = new OkHttpClient();
    DownloadCallback callback;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the Downloader, so
     * the instance must be created on a Looper thread, and network callbacks run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    callback.onFailure();
                    break;
                case 1:
                    callback.onProgress((int)msg.obj);
                    break;
                case 2:
                    callback.onSuccess((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public void download(final String url, DownloadCallback callback){
        this.callback = callback;
        // For the two local theme videos, success is reported synchronously on the calling thread
        // before download returns, and no progress is reported.
        if (ThemePaths.localLoveVideo.equals(url) || ThemePaths.localMarqueeVideo.equals(url)) {
            AssetCopyUtil.copyAssets("theme", ThemePaths.themeDir);
            callback.onSuccess(PathUtil.getLocalFilePath(url));
        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            httpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Connection-level failure, for example no network, is forwarded as
                            // message 0.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            InputStream is = null;
                            byte[] buf = new byte[2048];
                            int len = 0;
                            FileOutputStream fos = null;
                            try {
                                // An error status (a 404, say) is a failed download, not a file.
                                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                                is = response.body().byteStream();
                                // OkHttp returns -1 when the length is unknown. With -1 the
                                // progress values come out negative: after 2048 bytes, (2048 / -1)
                                // * 100 gives -204800.
                                long total = response.body().contentLength();
                                // Writing to a ".temp" sibling keeps a partial file from ever
                                // sitting at the final path that success reports.
                                File file = new File(PathUtil.getLocalFilePath(url)+".temp");
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                fos = new FileOutputStream(file);
                                long sum = 0;
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    sum += len;
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    // Example: with 10,000 total bytes, the first 2048-byte chunk
                                    // gives 20, then 40, and so on. One message is sent per chunk
                                    // read.
                                    msg.obj = (int) ((sum * 1.0f / total) * 100);
                                    handler.sendMessage(msg);
                                }
                                fos.flush();
                                file.renameTo(new File(PathUtil.getLocalFilePath(url)));
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = PathUtil.getLocalFilePath(url);
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                // Every exception becomes message 0, including the HTTP-status
                                // IOException thrown above and disk errors. The ".temp" file
                                // written so far is left in place.
                                Message msg = Message.obtain();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } finally {
                                // Each stream is closed in its own try, so a failure closing the
                                // input still lets the output close.
                                try {
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException e) {
                                }
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                }
                            }
                        }
                    });
        }
    }

    /**
     * For network downloads, the methods are called on the thread whose Looper the Handler uses;
     * for the local theme videos, onSuccess runs directly on the caller's thread.
     */
    public interface DownloadCallback {
        void onFailure();
        void onProgress(int progress);
        void onSuccess(String path);
    }
}
