/*
 * The stand-in service's data, as seeded from stubs/server/seed.json and changed by the calls.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Store {
    public int apkVersion;
    /** The update package's address as the service hands it out; the files server holds only ylpmapp.apk. */
    public String apkUrl = "http://files.example/MClub/update/ylpmapp.apk";
    /** Logins: LoginUser fields plus Password. */
    public List<JsonObject> users = new ArrayList<>();
    /** Staff who may register a login, by name and mobile. */
    public List<JsonObject> staff = new ArrayList<>();
    /** Notices; Home marks the home-page banner, Top the notice list's top image; ReadBy the user names that read it. */
    public List<JsonObject> notices = new ArrayList<>();

    /** Knowledge base catalogues and their articles (Catalog, ReadCount). */
    public List<JsonObject> kbCatalogs = new ArrayList<>();
    public List<JsonObject> kbArticles = new ArrayList<>();

    /** Products (Mostly marks those offered at member registration), feeding modes, regions (Super = parent). */
    public List<JsonObject> products = new ArrayList<>();
    public List<JsonObject> feedModes = new ArrayList<>();
    public List<JsonObject> cities = new ArrayList<>();
    /** Members: Customer fields plus BuyCount, InsertTime, TotalAddUpPoints, ThisMonthPoints. */
    public List<JsonObject> customers = new ArrayList<>();

    /** Product points codes and gift codes, each usable once (Used, Customer). */
    public List<JsonObject> pointsCodes = new ArrayList<>();
    public List<JsonObject> giftCodes = new ArrayList<>();
    /** The points mall: catalogues, gifts (Catalog, Stock), exchange orders (CustomerID). */
    public List<JsonObject> giftCatalogs = new ArrayList<>();
    public List<JsonObject> gifts = new ArrayList<>();
    public List<JsonObject> orders = new ArrayList<>();
    /** Every change of a member's points (MemberPointsChangeDetail fields plus CustomerID). */
    public List<JsonObject> pointsChanges = new ArrayList<>();

    /** Stamp campaigns, the purchases that earned stamps, and the gifts collected with them. */
    public List<JsonObject> stampActivities = new ArrayList<>();
    public List<JsonObject> stampPurchases = new ArrayList<>();
    public List<JsonObject> stampCollections = new ArrayList<>();

    /** Sales report rules (SubmitDate, the report window) and the reports (SalesVolume fields plus Audited). */
    public List<JsonObject> salesRules = new ArrayList<>();
    public List<JsonObject> salesVolumes = new ArrayList<>();

    /** Service visits (ReciprocalRecord fields; DisposeState 1 pending, 3 done, 4 cancelled; Double, Staff) and their lists. */
    public List<JsonObject> services = new ArrayList<>();
    public List<JsonObject> serviceClassifies = new ArrayList<>();
    public List<JsonObject> unUseReasons = new ArrayList<>();
    public List<JsonObject> oppBrands = new ArrayList<>();
    public List<JsonObject> useReasons = new ArrayList<>();
    /** "My bank": the staff's quota, the members in it with their reasons, and double-points invitations (Staff, ExchangeDate once used). */
    public List<JsonObject> bankReasons = new ArrayList<>();
    public int bankQuota;
    public boolean doublePointsCampaign;
    public List<JsonObject> bank = new ArrayList<>();
    public List<JsonObject> invitations = new ArrayList<>();

    /** Roster intake: valid VIP codes, product barcodes (each usable once), love-card coupons, and the roster entries. */
    public List<String> vipCodes = new ArrayList<>();
    public List<JsonObject> barCodes = new ArrayList<>();
    public List<JsonObject> coupons = new ArrayList<>();
    public List<JsonObject> roster = new ArrayList<>();

    public JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list)
            if (o.has(key) && o.get(key).getAsString().equals(value))
                return o;
        return null;
    }
}
