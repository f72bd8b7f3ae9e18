/*
 * The stand-in service's operations, by the Method names the app sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Ops {
    static Object run(StandIn s, StandIn.Call c, Map<String, Object> out) throws Exception {
        Store st = s.store;
        switch (c.op) {
        // UserLogin.asmx
        case "ApplyAESEncryptKey": {
            String[] key = { s.randomKey(), s.randomKey() };
            s.deviceKeys.put(c.str("DeviceCode"), key);
            out.put("CryptAESKey", s.rsaEncrypt(c.str("Modulus"), c.str("Exponent"), key[0]));
            out.put("CryptAESIV", s.rsaEncrypt(c.str("Modulus"), c.str("Exponent"), key[1]));
            return 0;
        }
        case "LoginEx": {
            out.put("AuthKey", "");
            String[] key = s.deviceKeys.get(c.str("DeviceCode"));
            if (key == null)
                return -1002;
            String password = StandIn.aes(javax.crypto.Cipher.DECRYPT_MODE, key, c.str("EncryptPassword"));
            if (c.str("UserName").equals("anonymity")) {
                if (!"anonymity".equals(password))
                    return -1001;
                out.put("AuthKey", s.newAuthKey(key, null));
                return 0;
            }
            JsonObject user = st.find(st.users, "UserName", c.str("UserName"));
            if (user == null || password == null || !password.equals(user.get("Password").getAsString()))
                return -1001;
            out.put("AuthKey", s.newAuthKey(key, user));
            return 0;
        }
        case "Login_GetCurrentUserJson": {
            if (c.user() == null)
                return "null";
            JsonObject u = c.user().deepCopy();
            u.remove("Password");
            u.addProperty("DeviceCode", "");
            return s.gson.toJson(u);
        }
        case "Login_GetNewMsg":
            return 0;
        case "Logout":
            s.sessions.remove(c.str("AuthKey"));
            return 0;
        case "GetAttachmentDownloadURL":
            return StandIn.FILES + c.str("Guid");
        // APKAutoUpdate.asmx
        case "GetCRMAPKVersion":
            return st.apkVersion;
        case "GetCRMAPKUpdateURL":
            return "http://files.example/MClub/update/ylpmapp.apk";
        // NoticeService.asmx
        case "GetAppHomeNoticeJson":
            return c.enc(notice(c, first(st.notices, "Home")));
        case "GetTopNoticeJson":
            return c.enc(notice(c, first(st.notices, "Top")));
        case "GetMyNoticeListJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : st.notices)
                list.add(notice(c, n));
            return c.enc(list);
        }
        case "SetHasRead": {
            JsonObject n = st.find(st.notices, "ID", c.str("NoticeID"));
            if (n == null)
                return -1;
            n.getAsJsonArray("ReadBy").add(userName(c));
            return 0;
        }
        }
        throw new IllegalArgumentException("unknown operation " + c.op);
    }

    private static String userName(StandIn.Call c) {
        return c.user() == null ? "" : c.user().get("UserName").getAsString();
    }

    private static JsonObject first(List<JsonObject> list, String flag) {
        for (JsonObject o : list)
            if (o.has(flag) && o.get(flag).getAsBoolean())
                return o;
        return null;
    }

    /** A notice as the user sees it: HasRead for this user. */
    private static JsonObject notice(StandIn.Call c, JsonObject n) {
        if (n == null)
            return null;
        JsonObject o = n.deepCopy();
        boolean read = false;
        for (JsonElement e : n.getAsJsonArray("ReadBy"))
            read |= e.getAsString().equals(userName(c));
        o.remove("ReadBy");
        o.addProperty("HasRead", read);
        return o;
    }
}
