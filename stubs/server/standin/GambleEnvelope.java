/*
 * Part of the stand-in servers: the Gamble request/reply envelope (data + protocol_id), opened and sealed
 * with the code's own RequestEncryptor, as the Gamble servers do.
 */
package standin;

import com.fensatia.center.utils.CryptoUtils;
import com.fensatia.center.utils.RequestEncryptor;

import org.json.JSONObject;

import java.util.Map;

public class GambleEnvelope {

    /** The JSON text a Gamble POST carries, or null when the request is no envelope. */
    public static JSONObject open(StandInServer.Request request) throws Exception {
        String data = request.param("data");
        String protocolId = request.param("protocol_id");
        if (data.isEmpty() || protocolId.isEmpty()) {
            return null;
        }
        return new JSONObject(RequestEncryptor.decryptData(data, protocolId).trim());
    }

    /**
     * The Gamble platform's login signature over an account's uid and login time: the platform's
     * server signs its login answer with it and the Gamble SDK server checks it.
     */
    public static String loginSign(String uid, String time) {
        return CryptoUtils.md5Hex(uid + "&" + time + "&gamble-login");
    }

    /** A reply envelope holding the given JSON text. */
    public static StandInServer.Reply seal(JSONObject reply) throws Exception {
        Map<String, String> sealed = RequestEncryptor.encryptParams(reply.toString());
        return StandInServer.Reply.json(new JSONObject()
                .put("data", sealed.get("data"))
                .put("protocol_id", sealed.get("protocol_id")).toString());
    }
}
