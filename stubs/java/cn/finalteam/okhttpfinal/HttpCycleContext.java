// Stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), written for this project.
package cn.finalteam.okhttpfinal;

/** Names the screen that owns a request; the key is put on each request as its tag. */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
