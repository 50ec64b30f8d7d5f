// Stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), written for this project.
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Headers, form parts, files and an optional JSON body of one request. */
public class RequestParams {

    final HttpCycleContext httpCycleContext;
    final Map<String, String> headers = new LinkedHashMap<>();
    final List<String[]> params = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();
    JSONObject json;

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    /** A null value is left out of the request. */
    public void addFormDataPart(String key, String value) {
        if (key != null && value != null) {
            params.add(new String[]{key, value});
        }
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    /** Files are sent as a multipart body (with the form parts) by HttpRequest.post. */
    public void addFormDataPartFiles(String key, List<File> fileList) {
        if (key != null && fileList != null) {
            for (File file : fileList) {
                if (file != null) {
                    files.add(new Object[]{key, file});
                }
            }
        }
    }

    /** Makes HttpRequest.post send this object as an application/json body. */
    public void applicationJson(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p[0]).append('=').append(p[1]);
        }
        for (Object[] f : files) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(f[0]).append('=').append(((File) f[1]).getPath());
        }
        if (json != null) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(json.toJSONString());
        }
        return sb.toString();
    }
}
