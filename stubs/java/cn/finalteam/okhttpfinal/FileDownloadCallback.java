// Stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), written for this project.
package cn.finalteam.okhttpfinal;

/** Answer of HttpRequest.download, always called on the main thread. */
public class FileDownloadCallback {

    public void onStart() {
    }

    /** progress: 0..100; networkSpeed: bytes per second so far. */
    public void onProgress(int progress, long networkSpeed) {
    }

    public void onFailure() {
    }

    public void onDone() {
    }
}
