/*
 * The stand-in service's operations, by the Method names the app sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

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
            String password = StandIn.aes(Cipher.DECRYPT_MODE, key, c.str("EncryptPassword"));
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
            JsonObject user = staff.deepCopy();
            user.remove("Verified");
            user.remove("LoginName");
            user.add("RealName", staff.get("StaffName"));
            user.add("PromotorName", staff.get("StaffName"));
            user.addProperty("UserName", c.str("LoginName"));
            user.addProperty("Password", password);
            user.addProperty("Email", c.str("Email"));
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
            return st.apkUrl;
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
        // CustomerService.asmx: members
        case "GetCustomerByMobileJson":
            return c.enc(st.find(st.customers, "Mobile", c.str("Mobile")));
        case "GetMostlyProductListJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : st.products)
                if (p.get("Mostly").getAsBoolean())
                    list.add(p);
            return c.enc(list);
        }
        case "GetCustomerFeedModeListJson":
            return c.enc(st.feedModes);
        case "CustomerAddJson": {
            JsonObject in = s.gson.fromJson(c.dec("CustomerInfo"), JsonObject.class);
            String mobile = text(in, "Mobile");
            if (mobile.isEmpty())
                return -1500;
            if (!mobile(mobile))
                return -1502;
            if (st.find(st.customers, "Mobile", mobile) != null)
                return -1504;
            String vip = text(in, "DoctorCode");
            if (!vip.isEmpty() && (!st.vipCodes.contains(vip) || st.find(st.customers, "DoctorCode", vip) != null
                    || st.find(st.roster, "DoctorCode", vip) != null))
                return -1507;
            JsonObject p = st.find(st.products, "ID", text(in, "CollectProduct"));
            in.addProperty("ID", ++s.nextId);
            in.addProperty("CollectProductName", p == null ? "" : p.get("ShortName").getAsString());
            in.addProperty("ServicePromotorName", c.user().get("RealName").getAsString());
            in.addProperty("InsertTime", LocalDate.now().toString());
            for (String k : new String[] { "CurrentPoints", "TotalAddUpPoints", "ThisMonthPoints", "LastBuyQuantity", "BuyCount" })
                in.addProperty(k, 0);
            for (String k : new String[] { "CategoryName", "FirstBuyDate", "FirstBuyProductName", "LastBuyDate", "LastBuyProductName",
                    "LastExchangeDate", "PreNextBuyDate", "HomeRole", "Address", "DoctorCode", "TeleNum" })
                if (!in.has(k))
                    in.addProperty(k, "");
            st.customers.add(in);
            return in.get("ID").getAsInt();
        }
        case "CustomerUpdateJson": {
            JsonObject in = s.gson.fromJson(c.dec("CustomerInfo"), JsonObject.class);
            JsonObject cu = st.find(st.customers, "ID", text(in, "ID"));
            if (cu == null)
                return -1510;
            for (String k : new String[] { "RealName", "HomeRole", "Birthday", "Address", "OfficialCity", "FeedMode", "EatTimesOneDay",
                    "EatQuantityOneMonth", "OneProdcutEatDays", "VisitTeleLike", "VisitSMLike", "Mobile", "TeleNum", "DoctorCode" })
                if (in.has(k))
                    cu.add(k, in.get(k));
            return 0;
        }
        case "GetPointsInfoByCustomerIDJson": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            if (cu == null)
                return c.enc(null);
            JsonObject info = new JsonObject();
            info.add("BalancePoints", cu.get("CurrentPoints"));
            info.add("TotalAddUpPoints", cu.get("TotalAddUpPoints"));
            info.add("ThisMonthPoints", cu.get("ThisMonthPoints"));
            return c.enc(info);
        }
        case "GetMyCustomerListWithSortJson":
        case "GetMyCustomerListWithNoBuyJson":
        case "GetMyCustomerListWithFirstBuyOnlyJson":
        case "GetMyCustomerListWithSecondBuyOnlyJson":
        case "GetMyCustomerListWithWillLostJson":
        case "GetMyCustomerListWithNoticeExchangeJson":
        case "GetMyCustomerListWithExtConditionJson":
            return memberList(c, st, out);
        case "GetMyInvitedClientListJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject inv : st.invitations)
                if (inv.get("Staff").getAsInt() == c.user().get("StaffID").getAsInt()) {
                    JsonObject cu = st.find(st.customers, "ID", text(inv, "ClientID")), row = new JsonObject();
                    row.addProperty("ClientName", text(cu, "RealName"));
                    row.addProperty("Mobile", text(cu, "Mobile"));
                    for (String k : new String[] { "InviteDate", "UsageEndDate", "ExchangeDate" })
                        row.add(k, inv.get(k));
                    row.addProperty("ExchangeStateName", text(inv, "ExchangeDate").isEmpty() ? "未兑换" : "已兑换");
                    list.add(row);
                }
            return c.enc(list);
        }
        case "GetMyClientPointsSummaryJson": {
            int added = 0, bought = 0, points = 0, members = 0;
            for (JsonObject cu : st.customers) {
                if (!mine(c, cu))
                    continue;
                members++;
                added += between(text(cu, "InsertTime"), c.str("BeginDate"), c.str("EndDate")) ? 1 : 0;
                bought += between(text(cu, "LastBuyDate"), c.str("BeginDate"), c.str("EndDate")) ? 1 : 0;
                points += cu.get("CurrentPoints").getAsInt();
            }
            List<JsonObject> rows = new ArrayList<>();
            rows.add(item("会员总数", members));
            rows.add(item("期间新增会员", added));
            rows.add(item("期间购买会员", bought));
            rows.add(item("会员积分合计", points));
            return c.enc(rows);
        }
        case "GetUserOfficialCity":
            return c.user().get("OrganizeCity").getAsInt();
        // CustomerService.asmx: points
        case "GetPointsBalanceByCustomerID": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            return cu == null ? -1 : cu.get("CurrentPoints").getAsInt();
        }
        case "CustomerAddPointByPointsCodes": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            int added = 0, count = 0;
            List<String> results = new ArrayList<>();
            for (String code : c.str("PointsCodes").split("\\|")) {
                JsonObject pc = st.find(st.pointsCodes, "Code", code.trim());
                if (cu == null || pc == null) {
                    results.add("积分码无效");
                } else if (pc.get("Used").getAsBoolean()) {
                    results.add("积分码已使用");
                } else {
                    int points = pc.get("Points").getAsInt();
                    JsonObject p = st.find(st.products, "ID", pc.get("Product").getAsString());
                    pc.addProperty("Used", true);
                    pc.addProperty("Customer", cu.get("ID").getAsInt());
                    addPoints(st, cu, points, "1", code, p.get("ShortName").getAsString(), "积分充值");
                    cu.addProperty("TotalAddUpPoints", cu.get("TotalAddUpPoints").getAsInt() + points);
                    cu.addProperty("ThisMonthPoints", cu.get("ThisMonthPoints").getAsInt() + points);
                    cu.addProperty("BuyCount", cu.get("BuyCount").getAsInt() + 1);
                    cu.addProperty("LastBuyDate", today());
                    cu.addProperty("LastBuyProductName", p.get("ShortName").getAsString());
                    stampPurchase(c, st, cu, p);
                    results.add("成功积分" + points);
                    added += points;
                    count++;
                }
            }
            out.put("Results", String.join("|", results));
            out.put("AddPoints", added);
            out.put("SuccessCount", count);
            return count > 0 ? added : -1222;
        }
        case "GetPointsChangeDetailByCustomerIDJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ch : st.pointsChanges)
                if (ch.get("CustomerID").getAsString().equals(c.str("CustomerID"))
                        && between(text(ch, "ChangeTime"), c.str("BeginDate"), c.str("EndDate")))
                    list.add(0, ch);
            return c.enc(list);
        }
        case "SalesReturn":
        case "ExchangeReturn": {
            boolean sales = c.op.equals("SalesReturn");
            String pointsName = sales ? "ReducePoints" : "ReturnPoints";
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            JsonObject code = st.find(sales ? st.pointsCodes : st.giftCodes, "Code", c.str(sales ? "PointsCodes" : "GiftCodes").trim());
            out.put("LastBalance", "");
            out.put(pointsName, "");
            if (cu == null || code == null || !code.get("Used").getAsBoolean() || !cu.get("ID").equals(code.get("Customer"))) {
                out.put("ReturnResult", sales ? "该物流码没有该会员的积分记录" : "该礼品码没有该会员的兑换记录");
                return -1;
            }
            JsonObject gift = sales ? null : st.find(st.gifts, "ID", code.get("Gift").getAsString());
            int points = sales ? code.get("Points").getAsInt() : gift.get("ActPoints").getAsInt();
            code.addProperty("Used", false);
            code.remove("Customer");
            addPoints(st, cu, sales ? -points : points, sales ? "2" : "1", code.get("Code").getAsString(),
                    sales ? "" : gift.get("Name").getAsString(), sales ? "销售退货" : "兑换退货");
            out.put("LastBalance", cu.get("CurrentPoints").getAsInt());
            out.put(pointsName, points);
            out.put("ReturnResult", "退货成功");
            return 1;
        }
        case "QueryProductCodeStatus": {
            JsonObject pc = st.find(st.pointsCodes, "Code", c.str("CaseCode").trim());
            return pc == null ? -1225 : pc.get("Used").getAsBoolean() ? -1226 : 0;
        }
        case "SLExchange_SendVerifyCode": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            if (cu == null)
                return -1701;
            if (cu.has("SLClaimed"))
                return -1703;
            if (cu.get("BuyCount").getAsInt() > 0)
                return -1702;
            return s.sendSms(cu.get("Mobile").getAsString());
        }
        case "SLExchange_Confirm": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            if (cu == null || !s.checkSms(c.num("VerifyID"), cu.get("Mobile").getAsString(), c.str("VerifyCode")))
                return -1115;
            cu.addProperty("SLClaimed", true);
            return 0;
        }
        // CustomerService.asmx: points mall and exchange orders
        case "GetGiftCatalogsJson":
            return c.enc(children(st.giftCatalogs, c.num("SuperID")));
        case "GetGiftsByCatalogJson":
        case "GetGiftsByPointsScopeJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : st.gifts) {
                int points = g.get("ActPoints").getAsInt();
                if (c.op.equals("GetGiftsByCatalogJson") ? g.get("Catalog").getAsInt() == c.num("Catalog")
                        : points >= c.num("BeginScope") && points <= c.num("EndScope"))
                    list.add(g);
            }
            return c.enc(list);
        }
        case "GetGiftInventory": {
            JsonObject g = st.find(st.gifts, "ID", c.str("GiftID"));
            return g == null ? 0 : g.get("Stock").getAsInt();
        }
        case "CustomerExchangeOrder_SendVerifyCode": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            JsonObject gc = st.find(st.giftCodes, "Code", c.str("GiftCode").trim());
            if (cu == null || gc == null)
                return -1590;
            if (gc.get("Used").getAsBoolean())
                return -1591;
            if (cu.get("CurrentPoints").getAsInt() < st.find(st.gifts, "ID", gc.get("Gift").getAsString()).get("ActPoints").getAsInt())
                return -1592;
            return s.sendSms(cu.get("Mobile").getAsString());
        }
        case "CustomerExchangeOrder_Confirm": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            JsonObject gc = st.find(st.giftCodes, "Code", c.str("GiftCode").trim());
            out.put("LastBalance", "");
            out.put("TotalPoints", "");
            if (cu == null || gc == null || gc.get("Used").getAsBoolean())
                return -1595;
            if (!s.checkSms(c.num("VerifyID"), cu.get("Mobile").getAsString(), c.str("VerifyCode")))
                return -1222;
            JsonObject gift = st.find(st.gifts, "ID", gc.get("Gift").getAsString());
            int points = gift.get("ActPoints").getAsInt();
            if (cu.get("CurrentPoints").getAsInt() < points)
                return -1596;
            gc.addProperty("Used", true);
            gc.addProperty("Customer", cu.get("ID").getAsInt());
            addPoints(st, cu, -points, "2", gc.get("Code").getAsString(), gift.get("Name").getAsString(), "现场兑换");
            cu.addProperty("LastExchangeDate", today());
            out.put("LastBalance", cu.get("CurrentPoints").getAsInt());
            out.put("TotalPoints", points);
            return ++s.nextId;
        }
        case "GetCustomerLastOrderAddress": {
            JsonObject last = null;
            for (JsonObject o : st.orders)
                if (o.get("CustomerID").getAsString().equals(c.str("CustomerID")))
                    last = o;
            for (String k : new String[] { "OfficialCity", "Address", "Consignee" })
                out.put(k, last == null ? "" : text(last, k));
            out.put("TeleNum", last == null ? "" : text(last, "Mobile"));
            return last == null ? -1 : 0;
        }
        case "CustomerExchangeOrderApply": {
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            if (c.str("ProductIDs").isEmpty())
                return -1572;
            String[] ids = c.str("ProductIDs").split(","), quantities = c.str("Quantitys").split(",");
            JsonArray items = new JsonArray();
            int total = 0;
            for (int i = 0; i < ids.length; i++) {
                JsonObject g = st.find(st.gifts, "ID", ids[i].trim());
                int q = Integer.parseInt(quantities[i].trim());
                if (g == null)
                    return -1571;
                if (g.get("Stock").getAsInt() < q)
                    return -1574;
                JsonObject item = new JsonObject();
                item.add("ProductName", g.get("Name"));
                item.add("Points", g.get("ActPoints"));
                item.addProperty("Quantity", q);
                items.add(item);
                total += q * g.get("ActPoints").getAsInt();
            }
            if (cu == null || cu.get("CurrentPoints").getAsInt() < total)
                return -1573;
            for (int i = 0; i < ids.length; i++) {
                JsonObject g = st.find(st.gifts, "ID", ids[i].trim());
                g.addProperty("Stock", g.get("Stock").getAsInt() - Integer.parseInt(quantities[i].trim()));
            }
            JsonObject o = new JsonObject();
            o.addProperty("OrderID", ++s.nextId);
            o.add("CustomerID", cu.get("ID"));
            o.addProperty("AcceptDate", today());
            o.addProperty("TotalPoints", total);
            for (String k : new String[] { "Consignee", "Mobile", "Address", "AcceptRemark" })
                o.addProperty(k, c.str(k));
            o.addProperty("OfficialCity", c.num("OfficialCity"));
            o.add("Items", items);
            o.add("ProcessHistory", new JsonArray());
            orderState(o, 1, "已受理", "订单已受理");
            st.orders.add(o);
            addPoints(st, cu, -total, "2", "", "积分商城订单" + o.get("OrderID"), "积分商城");
            cu.addProperty("LastExchangeDate", today());
            return o.get("OrderID").getAsInt();
        }
        case "GetExchangeOrderListByCustomerIDJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : st.orders)
                if (o.get("CustomerID").getAsString().equals(c.str("CustomerID")))
                    list.add(0, o);
            return c.enc(list);
        }
        case "CancelExchangeOrder": {
            JsonObject o = st.find(st.orders, "OrderID", c.str("OrderID"));
            if (o == null)
                return -1271;
            int state = o.get("State").getAsInt();
            if (state != 1 && state != 10 && state != 12)
                return -1272;
            for (JsonElement e : o.getAsJsonArray("Items")) {
                JsonObject g = st.find(st.gifts, "Name", e.getAsJsonObject().get("ProductName").getAsString());
                g.addProperty("Stock", g.get("Stock").getAsInt() + e.getAsJsonObject().get("Quantity").getAsInt());
            }
            orderState(o, 99, "已取消", "订单已取消");
            addPoints(st, st.find(st.customers, "ID", o.get("CustomerID").getAsString()), o.get("TotalPoints").getAsInt(), "1", "",
                    "取消订单" + o.get("OrderID"), "积分商城");
            return 0;
        }
        case "ChangeExchangeOrderAddress": {
            JsonObject o = st.find(st.orders, "OrderID", c.str("OrderID"));
            if (o == null)
                return -1581;
            if (o.get("State").getAsInt() != 1 && o.get("State").getAsInt() != 10)
                return -1582;
            for (String k : new String[] { "Consignee", "Mobile", "Address", "AcceptRemark" })
                o.addProperty(k, c.str(k));
            o.addProperty("OfficialCity", c.num("OfficialCity"));
            orderState(o, o.get("State").getAsInt(), o.get("StateName").getAsString(), "收货地址已修改");
            return 0;
        }
        // CustomerService.asmx: stamp campaigns
        case "StampActivity_GetNowActivityJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.stampActivities)
                if (a.get("Retailer").getAsInt() == c.num("Retailer") && between(today(), text(a, "BeginDate"), text(a, "EndDate")))
                    list.add(a);
            return c.enc(list);
        }
        case "StampActivity_RetailerCanGetGiftListJson": {
            JsonObject cu = st.find(st.customers, "ID", c.str("Member"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.stampActivities) {
                if (cu == null || a.get("Retailer").getAsInt() != c.num("Retailer"))
                    continue;
                int stamps = stamps(st, a.get("ID").getAsInt(), cu.get("ID").getAsInt());
                for (JsonElement e : a.getAsJsonArray("GetGiftList")) {
                    JsonObject g = e.getAsJsonObject();
                    int quantity = stamps / g.get("NeedStamp").getAsInt();
                    if (g.get("NeedPoints").getAsInt() > 0)
                        quantity = Math.min(quantity, cu.get("CurrentPoints").getAsInt() / g.get("NeedPoints").getAsInt());
                    if (quantity > 0) {
                        JsonObject can = new JsonObject();
                        can.add("Activity", a.get("ID"));
                        can.add("Gift", g);
                        can.addProperty("CanGetQuantity", quantity);
                        list.add(can);
                    }
                }
            }
            // Nothing to redeem is answered with the count 0, not with a list.
            return list.isEmpty() ? 0 : c.enc(list);
        }
        case "StampActivity_GetGiftNow":
        case "StampActivity_GetGiftViaExpress": {
            JsonObject a = st.find(st.stampActivities, "ID", c.str("Activity"));
            JsonObject cu = st.find(st.customers, "ID", c.str("Member"));
            JsonObject gift = null;
            for (JsonElement e : a == null ? new JsonArray() : a.getAsJsonArray("GetGiftList"))
                if (e.getAsJsonObject().getAsJsonObject("GetGift").get("ID").getAsInt() == c.num("GetGift"))
                    gift = e.getAsJsonObject();
            if (a != null && !between(today(), text(a, "BeginDate"), text(a, "EndDate")))
                return -1;
            boolean inStore = c.op.equals("StampActivity_GetGiftNow");
            if (cu == null || gift == null || inStore != (gift.get("GetViaChannel").getAsInt() == 1)
                    || (inStore && text(gift, "IsNeedScanCode").equals("Y") && c.str("ProductCode").isEmpty()))
                return -5;
            int needStamps = gift.get("NeedStamp").getAsInt(), needPoints = gift.get("NeedPoints").getAsInt();
            if (stamps(st, a.get("ID").getAsInt(), cu.get("ID").getAsInt()) < needStamps)
                return -2;
            if (cu.get("CurrentPoints").getAsInt() < needPoints)
                return -3;
            if (needPoints > 0)
                addPoints(st, cu, -needPoints, "2", c.str("ProductCode"), gift.getAsJsonObject("GetGift").get("FullName").getAsString(), "买赠兑换");
            JsonObject record = new JsonObject();
            record.add("Activity", a.get("ID"));
            record.add("Member", cu.get("ID"));
            record.add("GetGiftName", gift.getAsJsonObject("GetGift").get("FullName"));
            record.addProperty("GetQuantity", 1);
            record.add("GetViaChannelName", gift.get("GetViaChannelName"));
            record.addProperty("CostPoints", needPoints);
            record.addProperty("Stamps", needStamps);
            record.addProperty("GetTime", today());
            for (String k : inStore ? new String[] { "ProductCode" } : new String[] { "OfficialCity", "Address", "Consignee", "Mobile" })
                record.addProperty(k, c.str(k));
            st.stampCollections.add(record);
            return 0;
        }
        case "StampActivity_GetMemberBuyProductListJson":
        case "StampActivity_GetMemberGetGiftListJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : c.op.endsWith("BuyProductListJson") ? st.stampPurchases : st.stampCollections)
                if (text(r, "Member").equals(c.str("Member")) && (c.num("Activity") == 0 || r.get("Activity").getAsInt() == c.num("Activity")))
                    list.add(r);
            return c.enc(list);
        }
        // CustomerService.asmx: sales volume reports
        case "GetSalesVolume3SubmitRuleListJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : st.salesRules) {
                JsonObject rule = new JsonObject();
                rule.addProperty("SubmitDay", LocalDate.parse(text(r, "SubmitDate")).getDayOfMonth());
                rule.add("BeginDate", r.get("BeginDate"));
                rule.add("EndDate", r.get("EndDate"));
                list.add(rule);
            }
            return c.enc(list);
        }
        case "GetAllProductListJson": {
            List<JsonObject> list = new ArrayList<>(st.products);
            list.sort((x, y) -> text(x, "BrandName").compareTo(text(y, "BrandName")));
            return c.enc(list);
        }
        case "GetLastSubmitSalesVolume3Json": {
            JsonObject last = null, window = reportWindow(st);
            for (JsonObject v : st.salesVolumes)
                if (v.get("InsertStaff").getAsInt() == c.user().get("StaffID").getAsInt() && window != null
                        && between(text(v, "SalesDate"), text(window, "BeginDate"), text(window, "EndDate")))
                    last = v;
            return c.enc(last);
        }
        case "AddSalesVolumeJson":
        case "UpdateSalesVolumeJson": {
            JsonObject in = s.gson.fromJson(c.dec("JsonVolume"), JsonObject.class);
            JsonObject v;
            if (c.op.equals("AddSalesVolumeJson")) {
                v = in;
                v.addProperty("VolumeID", ++s.nextId);
                v.add("Promotor", c.user().get("PromotorID"));
                v.add("PromotorName", c.user().get("PromotorName"));
                v.add("InsertStaff", c.user().get("StaffID"));
                v.add("SupplierName", c.user().get("ClientName"));
                v.addProperty("SalesDate", today());
                v.addProperty("InsertTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                v.addProperty("Audited", false);
                st.salesVolumes.add(v);
            } else {
                v = st.find(st.salesVolumes, "VolumeID", text(in, "VolumeID"));
                JsonObject window = reportWindow(st);
                if (v == null || v.get("Audited").getAsBoolean() || window == null
                        || !between(text(v, "SalesDate"), text(window, "BeginDate"), text(window, "EndDate")))
                    return -1;
                v.add("Products", in.get("Products"));
            }
            for (JsonElement e : v.getAsJsonArray("Products")) {
                JsonObject line = e.getAsJsonObject(), p = st.find(st.products, "ID", text(line, "Product"));
                int factor = p.get("ConvertFactor").getAsInt(), quantity = line.get("Quantity").getAsInt();
                line.add("ProductName", p.get("ShortName"));
                line.add("BrandName", p.get("BrandName"));
                line.addProperty("ConvertFactor", factor);
                line.add("PackingName_T", p.get("TrafficPackagingName"));
                line.add("PackingName_P", p.get("PackagingName"));
                line.addProperty("Quantity_T", quantity / factor);
                line.addProperty("Quantity_P", quantity % factor);
            }
            return c.op.equals("AddSalesVolumeJson") ? v.get("VolumeID").getAsInt() : 0;
        }
        case "DeleteSalesVolume": {
            JsonObject v = st.find(st.salesVolumes, "VolumeID", c.str("VolumeID"));
            if (v == null)
                return -1;
            if (v.get("Audited").getAsBoolean())
                return -2;
            if (v.get("InsertStaff").getAsInt() != c.user().get("StaffID").getAsInt())
                return -3;
            st.salesVolumes.remove(v);
            return 0;
        }
        case "GetSalesVolumeBySupplierJson": {
            List<JsonObject> list = new ArrayList<>();
            String from = LocalDate.now().plusMonths(c.num("Month")).toString();
            for (JsonObject v : st.salesVolumes)
                if (v.get("Supplier").getAsInt() == c.num("SupplierID") && between(text(v, "SalesDate"), from, today()))
                    list.add(0, v);
            return c.enc(list);
        }
        case "GetPromotorAchievSummDetailJson": {
            String month = today().substring(0, 7);
            int members = 0, added = 0, spent = 0, sold = 0;
            for (JsonObject cu : st.customers)
                members += text(cu, "InsertTime").startsWith(month) && mine(c, cu) ? 1 : 0;
            for (JsonObject ch : st.pointsChanges)
                if (text(ch, "ChangeTime").startsWith(month) && mine(c, st.find(st.customers, "ID", text(ch, "CustomerID")))) {
                    added += text(ch, "Flag").equals("1") ? ch.get("Points").getAsInt() : 0;
                    spent += text(ch, "Flag").equals("2") ? ch.get("Points").getAsInt() : 0;
                }
            for (JsonObject v : st.salesVolumes)
                if (text(v, "SalesDate").startsWith(month) && v.get("InsertStaff").getAsInt() == c.user().get("StaffID").getAsInt())
                    for (JsonElement e : v.getAsJsonArray("Products"))
                        sold += e.getAsJsonObject().get("Quantity").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            rows.add(item("本月新增会员", members));
            rows.add(item("本月充值积分", added));
            rows.add(item("本月兑换积分", spent));
            rows.add(item("本月积分合计", added - spent));
            rows.add(item("本月提报销量", sold));
            return c.enc(rows);
        }
        // CustomerService.asmx: service visits
        case "SV_GetMyNeedDisposeServiceJson2":
        case "SV_GetMyNeedDisposeServiceJson3":
        case "SV_GetMyHadDisposedServiceJson":
        case "SV_GetServiceListByCustomerJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sv : st.services) {
                boolean mine = sv.get("Staff").getAsInt() == c.user().get("StaffID").getAsInt(), keep;
                int state = sv.get("DisposeState").getAsInt();
                switch (c.op) {
                case "SV_GetMyHadDisposedServiceJson":
                    keep = mine && state == 3 && between(text(sv, "ActCompleteDate"), c.str("BeginDate"), c.str("EndDate"));
                    break;
                case "SV_GetServiceListByCustomerJson":
                    keep = text(sv, "CustomerID").equals(c.str("CustomerID"));
                    break;
                default:
                    keep = mine && state == 1 && sv.get("Double").getAsBoolean() == c.op.endsWith("3");
                }
                if (keep)
                    list.add(record(st, sv));
            }
            return c.enc(list);
        }
        case "SV_GetLastServiceByClientJson": {
            JsonObject last = null;
            for (JsonObject sv : st.services)
                if (text(sv, "CustomerID").equals(c.str("ClientID")) && sv.get("DisposeState").getAsInt() == 3
                        && (last == null || text(sv, "ActCompleteDate").compareTo(text(last, "ActCompleteDate")) > 0))
                    last = sv;
            return c.enc(last);
        }
        case "SV_GetUnUseReasonListJson":
            return c.enc(st.unUseReasons);
        case "SV_GetOppBrandJson":
            return c.enc(st.oppBrands);
        case "SV_GetUseReasonListJson":
            return c.enc(st.useReasons);
        case "SV_GetAppServiceClassifyJson":
            return c.enc(st.serviceClassifies);
        case "SV_AddCallBackService":
        case "SV_AddCompletekService": {
            boolean done = c.op.equals("SV_AddCompletekService");
            if (st.find(st.customers, "ID", c.str("CustomerID")) == null || st.find(st.serviceClassifies, "ID", c.str("Classify")) == null)
                return done ? -1611 : -1601;
            JsonObject sv = new JsonObject();
            sv.addProperty("ID", ++s.nextId);
            sv.addProperty("CustomerID", c.num("CustomerID"));
            sv.addProperty("Classify", c.num("Classify"));
            sv.addProperty("Topic", done ? st.find(st.serviceClassifies, "ID", c.str("Classify")).get("Name").getAsString() : c.str("Topic"));
            sv.addProperty("AcceptDate", today());
            sv.addProperty("PreCompleteDate", done ? today() : c.str("PreCompleteDate"));
            sv.addProperty("EndCompleteDate", done ? today() : LocalDate.parse(c.str("PreCompleteDate")).plusDays(3).toString());
            sv.addProperty("ActCompleteDate", "");
            sv.addProperty("DisposeState", 1);
            for (String k : new String[] { "IsUsed", "UnUseReasonName", "CurUseBrandName", "DisposeContent", "TrackStaffName" })
                sv.addProperty(k, "");
            sv.addProperty("Double", false);
            sv.add("Staff", c.user().get("StaffID"));
            st.services.add(sv);
            if (done)
                dispose(c, st, sv);
            return done ? 0 : sv.get("ID").getAsInt();
        }
        case "SV_DisposeService":
        case "SV_CancelService": {
            JsonObject sv = st.find(st.services, "ID", c.str("ServiceID"));
            if (sv == null || sv.get("DisposeState").getAsInt() != 1)
                return -1610;
            if (c.op.equals("SV_CancelService")) {
                sv.addProperty("DisposeState", 4);
                sv.addProperty("ActCompleteDate", today());
            } else {
                dispose(c, st, sv);
            }
            return 0;
        }
        case "InviteClientToCOPActivity": {
            if (!st.doublePointsCampaign)
                return -1;
            if (st.find(st.invitations, "ClientID", c.str("ClientID")) != null)
                return -10;
            JsonObject inv = new JsonObject();
            inv.addProperty("ID", ++s.nextId);
            inv.addProperty("ClientID", c.num("ClientID"));
            inv.add("Staff", c.user().get("StaffID"));
            inv.addProperty("InviteDate", today());
            inv.addProperty("UsageEndDate", LocalDate.now().plusDays(30).toString());
            inv.addProperty("ExchangeDate", "");
            st.invitations.add(inv);
            return inv.get("ID").getAsInt();
        }
        case "MyBank_AddClientToBank":
        case "MyBank_AddClientToBankEx": {
            if (st.find(st.bank, "ClientID", c.str("ClientID")) != null)
                return -10;
            JsonObject entry = new JsonObject();
            entry.addProperty("ID", ++s.nextId);
            for (String k : new String[] { "ClientID", "Reason", "BuyBeforDay", "OppBrand" })
                entry.addProperty(k, c.num(k));
            entry.addProperty("RemainQuantity", c.str("RemainQuantity"));
            entry.addProperty("Remark", c.str("Remark"));
            st.bank.add(entry);
            st.bankQuota--;
            return entry.get("ID").getAsInt();
        }
        case "MyBank_GetReasonListJson":
            return c.enc(st.bankReasons);
        case "MyBank_GetQuantity":
            return st.bankQuota;
        // CustomerService.asmx: roster intake and love cards
        case "GetProductListInHPJson": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : st.products)
                for (JsonElement m : p.getAsJsonArray("OfferModes"))
                    if (m.getAsInt() == c.num("OfferMode"))
                        list.add(p);
            return c.enc(list);
        }
        case "CustomerAddFromHPJson": {
            JsonObject in = s.gson.fromJson(c.dec("CustomerInfo"), JsonObject.class);
            String phone = text(in, "TeleNum");
            if (phone.isEmpty())
                return -1500;
            if (!mobile(phone))
                return -1502;
            if (st.find(st.customers, "Mobile", phone) != null || st.find(st.roster, "TeleNum", phone) != null)
                return -1504;
            if (!st.vipCodes.contains(text(in, "DoctorCode")))
                return -1507;
            JsonObject p = st.find(st.products, "ID", c.str("Product"));
            if (!c.str("Product").isEmpty() && (p == null || !p.getAsJsonArray("OfferModes").contains(new JsonPrimitive(c.num("OfferMode")))))
                return -1522;
            in.addProperty("ID", ++s.nextId);
            in.addProperty("OfferMode", c.num("OfferMode"));
            in.addProperty("Product", c.num("Product"));
            st.roster.add(in);
            return in.get("ID").getAsInt();
        }
        case "ConfirmPurchaseProductByProductPointsCode":
        case "ConfirmPurchaseProductByProductBarCode": {
            boolean points = c.op.endsWith("PointsCode");
            JsonObject cu = st.find(st.customers, "ID", c.str("CustomerID"));
            if (c.str("DoctorCode").isEmpty())
                return -1521;
            if (!st.vipCodes.contains(c.str("DoctorCode")))
                return -1507;
            JsonObject code = st.find(points ? st.pointsCodes : st.barCodes, "Code", c.str(points ? "ProductPointsCode" : "ProductBarCode").trim());
            if (cu == null || code == null || code.get("Used").getAsBoolean())
                return points ? -1222 : -1535;
            code.addProperty("Used", true);
            code.add("Customer", cu.get("ID"));
            JsonObject p = st.find(st.products, "ID", code.get("Product").getAsString());
            if (points)
                addPoints(st, cu, code.get("Points").getAsInt(), "1", code.get("Code").getAsString(), p.get("ShortName").getAsString(), "新客确认");
            cu.addProperty("DoctorCode", c.str("DoctorCode"));
            cu.addProperty("BuyCount", cu.get("BuyCount").getAsInt() + 1);
            cu.addProperty("LastBuyDate", today());
            cu.add("LastBuyProductName", p.get("ShortName"));
            return 0;
        }
        case "CustomerExchangeCouponWithGift": {
            JsonObject coupon = st.find(st.coupons, "Code", c.str("ConponCode").trim());
            if (coupon == null)
                return -1551;
            if (coupon.get("Used").getAsBoolean())
                return -1554;
            if (st.find(st.customers, "ID", c.str("CustomerID")) == null)
                return -1561;
            if (!c.str("GiftCode").isEmpty() && st.find(st.giftCodes, "Code", c.str("GiftCode")) == null)
                return -1565;
            coupon.addProperty("Used", true);
            coupon.addProperty("Customer", c.num("CustomerID"));
            coupon.addProperty("GiftCode", c.str("GiftCode"));
            return 0;
        }
        // OfficialCityService.asmx
        case "GetSubCitysBySuperJson":
            return c.enc(children(st.cities, c.num("CityID")));
        case "GetSuperOfficialCityJson": {
            List<JsonObject> chain = new ArrayList<>();
            for (JsonObject city = st.find(st.cities, "ID", c.str("OfficialCity")); city != null;
                    city = st.find(st.cities, "ID", city.get("Super").getAsString()))
                chain.add(0, city);
            String[] names = { "Prov", "City", "Area" };
            for (int i = 0; i < names.length; i++)
                out.put(names[i], i < chain.size() ? c.enc(chain.get(i)) : "");
            return chain.size();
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

    private static String today() {
        return LocalDate.now().toString();
    }

    /** Adds (or with a negative number takes) a member's points and writes the change to the history. */
    private static void addPoints(Store st, JsonObject cu, int points, String flag, String code, String product, String source) {
        cu.addProperty("CurrentPoints", cu.get("CurrentPoints").getAsInt() + points);
        JsonObject ch = new JsonObject();
        ch.add("CustomerID", cu.get("ID"));
        ch.addProperty("ChangeTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        ch.addProperty("Flag", flag);
        ch.addProperty("Points", Math.abs(points));
        ch.addProperty("ProductCode", code);
        ch.addProperty("Product", product);
        ch.addProperty("SourceName", source);
        ch.add("Balance", cu.get("CurrentPoints"));
        st.pointsChanges.add(ch);
    }

    /** The entries (regions, catalogues) whose Super is the given parent. */
    private static List<JsonObject> children(List<JsonObject> list, int parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list)
            if (o.get("Super").getAsInt() == parent)
                out.add(o);
        return out;
    }

    /** A member served by the session's staff. */
    private static boolean mine(StandIn.Call c, JsonObject cu) {
        return text(cu, "ServicePromotorName").equals(c.user().get("RealName").getAsString());
    }

    /** Records the stamps a product earns in each campaign running for the shop. */
    private static void stampPurchase(StandIn.Call c, Store st, JsonObject cu, JsonObject p) {
        for (JsonObject a : st.stampActivities)
            if (a.get("Retailer").getAsInt() == c.user().get("ClientID").getAsInt() && between(today(), text(a, "BeginDate"), text(a, "EndDate")))
                for (JsonElement e : a.getAsJsonArray("BuyProductList"))
                    if (e.getAsJsonObject().getAsJsonObject("BuyProduct").get("ID").getAsInt() == p.get("ID").getAsInt()) {
                        JsonObject buy = new JsonObject();
                        buy.add("Activity", a.get("ID"));
                        buy.add("Member", cu.get("ID"));
                        buy.add("ProductName", p.get("ShortName"));
                        buy.addProperty("SourceName", "积分充值");
                        buy.addProperty("BuyTime", today());
                        buy.add("Stamps", e.getAsJsonObject().get("GetStamp"));
                        st.stampPurchases.add(0, buy);
                    }
    }

    /** A member's stamps in a campaign: those earned less those spent on gifts. */
    private static int stamps(Store st, int activity, int member) {
        int stamps = 0;
        for (JsonObject p : st.stampPurchases)
            if (p.get("Activity").getAsInt() == activity && p.get("Member").getAsInt() == member)
                stamps += p.get("Stamps").getAsInt();
        for (JsonObject g : st.stampCollections)
            if (g.get("Activity").getAsInt() == activity && g.get("Member").getAsInt() == member)
                stamps -= g.get("Stamps").getAsInt();
        return stamps;
    }

    /** The report window of the rule whose submit day is today, or null. */
    private static JsonObject reportWindow(Store st) {
        for (JsonObject r : st.salesRules)
            if (LocalDate.parse(text(r, "SubmitDate")).getDayOfMonth() == LocalDate.now().getDayOfMonth())
                return r;
        return null;
    }

    /** A visit as the lists show it, with its member's current details. */
    private static JsonObject record(Store st, JsonObject sv) {
        JsonObject r = sv.deepCopy(), cu = st.find(st.customers, "ID", text(sv, "CustomerID"));
        JsonObject cl = st.find(st.serviceClassifies, "ID", text(sv, "Classify"));
        r.addProperty("CustomerName", text(cu, "RealName"));
        r.addProperty("CustomerTele", text(cu, "Mobile"));
        for (String k : new String[] { "Birthday", "CurrentPoints", "LastBuyDate", "LastBuyProductName" })
            r.addProperty(k, text(cu, k));
        r.addProperty("ClassifyName", text(cl, "Name"));
        r.addProperty("DisposeStateName", new String[] { "", "待回访", "", "已回访", "已取消" }[sv.get("DisposeState").getAsInt()]);
        return r;
    }

    /** Closes a visit with the staff's answers; for a used product UnUseReason carries the use reason. */
    private static void dispose(StandIn.Call c, Store st, JsonObject sv) {
        boolean used = c.str("IsUsed").equals("Y");
        JsonObject reason = st.find(used ? st.useReasons : st.unUseReasons, "ID", c.str("UnUseReason"));
        JsonObject brand = st.find(st.oppBrands, "ID", c.str("CurUseBrand"));
        sv.addProperty("DisposeState", 3);
        sv.addProperty("ActCompleteDate", today());
        sv.addProperty("IsUsed", c.str("IsUsed"));
        sv.addProperty("UnUseReasonName", text(reason, "Name"));
        sv.addProperty("CurUseBrandName", text(brand, "Name"));
        sv.addProperty("DisposeContent", c.str("DisposeContent"));
        sv.add("TrackStaffName", c.user().get("RealName"));
    }

    private static void orderState(JsonObject o, int state, String name, String description) {
        o.addProperty("State", state);
        o.addProperty("StateName", name);
        JsonObject h = new JsonObject();
        h.addProperty("ProcessTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        h.addProperty("Description", description);
        o.getAsJsonArray("ProcessHistory").add(h);
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean between(String date, String begin, String end) {
        return !date.isEmpty() && date.compareTo(begin) >= 0 && date.substring(0, Math.min(10, date.length())).compareTo(end) <= 0;
    }

    private static JsonObject item(String name, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", 0);
        o.addProperty("Name", name);
        o.addProperty("Value", String.valueOf(value));
        return o;
    }

    /** The member lists: each filters by its dates or ranges, sorts, and pages by PageSize/PageIndex with Counts. */
    private static Object memberList(StandIn.Call c, Store st, Map<String, Object> out) {
        List<JsonObject> list = new ArrayList<>();
        String b = c.str("BeginDate"), e = c.str("EndDate");
        for (JsonObject cu : st.customers) {
            if (!mine(c, cu))
                continue;
            int buys = cu.get("BuyCount").getAsInt();
            boolean keep;
            switch (c.op) {
            case "GetMyCustomerListWithSortJson": keep = between(text(cu, "LastBuyDate"), b, e); break;
            case "GetMyCustomerListWithNoBuyJson": keep = buys == 0 && between(text(cu, "InsertTime"), b, e); break;
            case "GetMyCustomerListWithFirstBuyOnlyJson": keep = buys == 1 && between(text(cu, "FirstBuyDate"), b, e); break;
            case "GetMyCustomerListWithSecondBuyOnlyJson": keep = buys >= 2 && between(text(cu, "FirstBuyDate"), b, e); break;
            case "GetMyCustomerListWithWillLostJson": keep = between(text(cu, "PreNextBuyDate"), b, e); break;
            case "GetMyCustomerListWithNoticeExchangeJson": {
                double p = cu.get("CurrentPoints").getAsDouble();
                keep = p >= Double.parseDouble(c.str("BeginPoints")) && p <= Double.parseDouble(c.str("EndPoints"));
                break;
            }
            default: keep = extCondition(cu, c.str("ExtCondition"));
            }
            if (keep)
                list.add(cu);
        }
        String sort = c.str("Sort").isEmpty() ? "LastBuyDate DESC" : c.str("Sort");
        String key = sort.split(" ")[0];
        list.sort((x, y) -> key.equals("CurrentPoints") ? Double.compare(x.get(key).getAsDouble(), y.get(key).getAsDouble())
                : text(x, key).compareTo(text(y, key)));
        if (sort.endsWith("DESC"))
            Collections.reverse(list);
        out.put("Counts", list.size());
        int size = Math.max(1, c.num("PageSize")), from = Math.min(list.size(), c.num("PageIndex") * size);
        return c.enc(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The advanced search's condition text: "1=1 AND Field>='value' AND ...", read as data. */
    private static boolean extCondition(JsonObject cu, String condition) {
        Matcher m = Pattern.compile("(\\w+)(>=|<=|=)'?([^' ]+(?: 23:59:59)?)'?").matcher(condition);
        while (m.find()) {
            String field = m.group(1), value = m.group(3);
            if (field.equals("1"))
                continue;
            String have = text(cu, field.equals("BabyBirthday") ? "Birthday" : field.equals("MostlyProduct") ? "CollectProduct" : field);
            int cmp = field.equals("CurrentPoints") || field.equals("MostlyProduct")
                    ? Double.compare(Double.parseDouble(have), Double.parseDouble(value)) : have.compareTo(value);
            if (m.group(2).equals(">=") ? cmp < 0 : m.group(2).equals("<=") ? cmp > 0 : cmp != 0)
                return false;
        }
        return true;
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
