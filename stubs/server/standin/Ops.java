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
        case "StaffRegister_SendVerifyCode": {
            out.put("AuthKey", c.str("AuthKey"));
            if (!mobile(c.str("Mobile")))
                return -1103;
            if (st.find(st.users, "Mobile", c.str("Mobile")) != null)
                return -1030;
            JsonObject staff = st.find(st.staff, "Mobile", c.str("Mobile"));
            if (staff == null)
                return -1031;
            if (!staff.get("StaffName").getAsString().equals(c.str("StaffName")))
                return -1033;
            return s.sendSms(c.str("Mobile"));
        }
        case "StaffRegister_CheckVerifyCode": {
            JsonObject staff = st.find(st.staff, "Mobile", c.str("Mobile"));
            out.put("LoginName", staff == null ? "" : staff.get("LoginName").getAsString());
            out.put("Email", staff == null ? "" : staff.get("Email").getAsString());
            if (staff == null || !s.checkSms(c.num("VerifyID"), c.str("Mobile"), c.str("Code")))
                return -1040;
            staff.addProperty("Verified", true);
            return 0;
        }
        case "CheckUsername":
            return st.find(st.users, "UserName", c.str("username")) == null;
        case "StaffRegister": {
            JsonObject staff = st.find(st.staff, "Mobile", c.str("Mobile"));
            if (staff == null || !staff.has("Verified"))
                return -1047;
            if (st.find(st.users, "UserName", c.str("LoginName")) != null)
                return -1045;
            String password = c.dec("Password");
            if (password == null)
                return -1046;
            JsonObject user = st.users.get(0).deepCopy();
            for (String k : new String[] { "Mobile", "ClientID", "ClientName", "PromotorID", "StaffID", "StaffName" })
                user.add(k, staff.get(k));
            user.add("RealName", staff.get("StaffName"));
            user.add("PromotorName", staff.get("StaffName"));
            user.addProperty("UserName", c.str("LoginName"));
            user.addProperty("Password", password);
            user.add("UserInRoles", new JsonArray());
            st.users.add(user);
            return 0;
        }
        case "ResetPassword": {
            JsonObject user = st.find(st.users, "Mobile", c.str("mobile"));
            out.put("username", user == null ? "" : user.get("UserName").getAsString());
            if (!s.checkSms(c.num("VerifyID"), c.str("mobile"), c.str("VerifyCode")))
                return -1023;
            String password = c.dec("newpwd");
            if (password == null)
                return -1024;
            if (password.length() < 6)
                return -1021;
            if (user == null)
                return -1020;
            user.addProperty("Password", password);
            return 0;
        }
        case "ChangePassword": {
            String old = c.dec("OldPassword"), now = c.dec("NewPassword");
            if (c.user() == null || old == null || now == null || !old.equals(c.user().get("Password").getAsString()))
                return -1025;
            c.user().addProperty("Password", now);
            return 0;
        }
        // VCIFService.asmx
        case "SendVerifyCode":
        case "SendVerifyCodeWithParam":
            if (!mobile(c.str("Mobile")))
                return -1103;
            return s.sendSms(c.str("Mobile"));
        case "VerifyCode":
            return s.checkSms(c.num("VerifyID"), c.str("Mobile"), c.str("Code")) ? 0 : -1115;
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
        // CustomerService.asmx: knowledge base
        case "GetKBCatalogsJson":
            return c.enc(st.kbCatalogs);
        case "GetKBArticlesByCatalogJson":
        case "KBArticleSearchJson": {
            List<JsonObject> list = new ArrayList<>();
            String word = c.str("KeyWord");
            for (JsonObject a : st.kbArticles)
                if (a.get("Catalog").getAsInt() == c.num("Catalog")
                        && (a.get("Title").getAsString().contains(word) || a.get("Content").getAsString().contains(word)))
                    list.add(a);
            return c.enc(list);
        }
        case "KBArticleUpdateReadCount": {
            JsonObject a = st.find(st.kbArticles, "ID", c.str("ArticleID"));
            if (a == null)
                return -1;
            a.addProperty("ReadCount", a.get("ReadCount").getAsInt() + 1);
            return 0;
        }
        }
        throw new IllegalArgumentException("unknown operation " + c.op);
    }

    private static boolean mobile(String text) {
        return text.matches("1\\d{10}");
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
