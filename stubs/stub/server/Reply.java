package stub.server;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** What the stand-in answers: a status, a content type and a body. */
public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 {"status":"success","isSuccess":true,"data":data}. */
    public static Reply ok(Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", "success");
            o.put("isSuccess", true);
            o.put("data", data == null ? JSONObject.NULL : data);
            return json(200, o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A refusal in the shape BaseModel reads: messageType, subMsg, message. */
    public static Reply fail(int status, String messageType, String subMsg) {
        try {
            JSONObject o = new JSONObject();
            o.put("messageType", messageType);
            o.put("subMsg", subMsg);
            o.put("message", subMsg);
            o.put("status", "failed");
            o.put("isSuccess", false);
            return json(status, o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }
}
