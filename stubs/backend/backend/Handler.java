// Stand-in for the app's HTTP backend (the real server cannot be had): one endpoint's code.
// It gets the parsed request and returns the reply object (see Reply); throwing Fail replies an error.
package backend;

import com.alibaba.fastjson.JSONObject;

public interface Handler {
    JSONObject handle(Request r) throws Exception;
}
