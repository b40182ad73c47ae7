package app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import app.core.OperationResult;
import app.core.ResultCallback;

/**
 * GETs a JSON object and hands it to the callback as a model of the given class, built by the
 * class's (JSONObject) constructor.
 */
public class ModelRequest<T> {
    private final String url;
    private final Class<T> modelClass;
    private final ResultCallback<T> callback;

    public ModelRequest(String url, Class<T> modelClass, ResultCallback<T> callback) {
        this.url = url;
        this.modelClass = modelClass;
        this.callback = callback;
    }

    public void send() {
        RequestManager.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    T model = modelClass.getConstructor(JSONObject.class).newInstance(response);
                    callback.onResult(new OperationResult<>(0, true, "success", model));
                } catch (Exception e) {
                    callback.onResult(new OperationResult<T>(OperationResult.FAILURE));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(new OperationResult<T>(OperationResult.FAILURE));
            }
        }));
    }
}
