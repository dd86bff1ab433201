/*
 * Stand-in for the app's own server (not available): the contacts jobs (organisation tree, contact details, search). Registered on LocalServer at its start.
 * The organisation's departments come from contacts.json, its people from users.json. It serves one
 * department's page (sub-departments, then its people, paged by last ids), all departments in the
 * tree's order and one department's people (the client's own picker), the search over names, mobiles and
 * departments, a person's details (the mobile number encrypted under the person's login name as the
 * app expects), people by id, and each user's personal contacts (subscriptions) and close friends
 * (starred colleagues), kept in memory. With the organisation's friends system on, adding a person asks
 * him first: the request reaches him as a notification card in the chat of the two, and once he
 * approves it each is the other's contact and both are told (add_friend_signal). A user given an
 * avatar (avatar) has it carried in the lists and details; others have none (""). One's own profile
 * shows the avatar as a row one may change: POST /api/v1/photos makes an uploaded picture of the
 * user's (uploaded_file_id) his avatar.
 * It also serves the people of login names (about_user), the page of chosen departments (specific, by their codes, as
 * the department page is) and a department's line from the top (current_trees).
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactApis {
    private static final Map<LocalServer, ContactApis> BY_SERVER = new ConcurrentHashMap<>();

    private final LocalServer server;
    private final JSONArray departments;
    private final String cipherKey;
    /** Each account's personal contacts, by the ids of the people added, in the order added. */
    private final Map<Integer, Set<Integer>> subscriptions = new ConcurrentHashMap<>();
    /** Each account's close friends (the starred colleagues), by id, in the order added. */
    private final Map<Integer, Set<Integer>> closeFriends = new ConcurrentHashMap<>();
    /** The friend requests: id, from and to (user ids), confirm_info, state (pending, approved, rejected). */
    private final List<JSONObject> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private ContactApis(LocalServer server) {
        this.server = server;
        this.departments = LocalServer.load("contacts.json").getJSONArray("departments");
        this.cipherKey = LocalServer.load("users.json").getJSONObject("keys").getString("client_cipher_key");
    }

    static void register(LocalServer server) {
        ContactApis apis = new ContactApis(server);
        BY_SERVER.put(server, apis);
        server.serve("GET /api/v1/departments", apis::departmentPage);
        server.serve("GET /api/v1/departments/search", apis::search);
        server.serve("GET /api/v2/dept/deptList", apis::allDepartments);
        server.serve("GET /api/v1/departments/all_users", apis::departmentUsers);
        server.serve("GET /api/v1/users/by_list", apis::usersByList);
        server.serve("GET /api/v1/users/*", apis::userDetail);
        server.serve("POST /api/v1/photos", apis::newAvatar);
        server.serve("GET /api/v1/subscriptions/users", apis::personalContacts);
        server.serve("GET /api/v1/subscriptions/users/all_contacts", apis::personalContacts);
        server.serve("POST /api/v1/subscriptions/users/*", call -> apis.subscribe(call, true));
        server.serve("DELETE /api/v1/subscriptions/users/*", call -> apis.subscribe(call, false));
        server.serve("GET /api/v1/subscriptions/close_friends", call -> apis.listed(apis.closeFriends, call));
        server.serve("POST /api/v1/subscriptions/close_friends", call -> apis.star(call, call.params.get("user_ids"), true));
        server.serve("DELETE /api/v1/subscriptions/close_friends/*", call -> apis.star(call, call.parts[0], false));
        server.serve("POST /api/v1/pendings/requests/*/approve", call -> apis.answer(call, "approved"));
        server.serve("POST /api/v1/pendings/requests/*/reject", call -> apis.answer(call, "rejected"));
        server.serve("GET /api/v1/networks/about_user", apis::aboutUsers);
        server.serve("GET /api/v1/departments/specific", apis::specificPage);
        server.serve("GET /api/v1/departments/current_trees/depts", apis::trees);
    }

    /** The organisation's friends system (client setting friends_system), as its administrator sets it. */
    public static void friendsSystem(LocalServer server, boolean on) {
        server.network().getJSONObject("client_settings").put("friends_system", on);
    }

    /** A user asks another (by login names) from a client of his own to become his contact. */
    public static void requestFriend(LocalServer server, String from, String to, String text) {
        BY_SERVER.get(server).request(server.user(from), server.user(to).getIntValue("id"), text);
    }

    /** Gives a user (by login name) an avatar: the picture is kept as his file, and people lists and details carry its address. */
    public static void avatar(LocalServer server, String user, byte[] picture) {
        JSONObject u = server.user(user);
        u.put("avatar_url", server.url() + FileApis.store(server, u.getIntValue("id"), "avatar.png", picture).getString("download_url"));
    }

    /** The ids of the people in a user's (by login name) personal contacts, in the order added. */
    public static List<Integer> personalContacts(LocalServer server, String user) {
        return new ArrayList<>(BY_SERVER.get(server).contactsOf(server.user(user)));
    }

    /** The friend requests made so far, as copies. */
    public static List<JSONObject> friendRequests(LocalServer server) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : BY_SERVER.get(server).requests) {
            list.add((JSONObject) r.clone());
        }
        return list;
    }

    // ---- departments ----

    private JSONObject department(int id) {
        for (Object o : departments) {
            JSONObject d = (JSONObject) o;
            if (d.getIntValue("dept_id") == id) {
                return d;
            }
        }
        return null;
    }

    private List<JSONObject> children(int parentId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : departments) {
            JSONObject d = (JSONObject) o;
            if (d.getIntValue("parent_dept_id") == parentId) {
                list.add(d);
            }
        }
        list.sort((a, b) -> a.getIntValue("display_order") != b.getIntValue("display_order")
                ? a.getIntValue("display_order") - b.getIntValue("display_order")
                : a.getIntValue("dept_id") - b.getIntValue("dept_id"));
        return list;
    }

    /** The department's path of names, e.g. "Example Org/Engineering", or of ids with "ids". */
    private String path(JSONObject d, boolean ids) {
        String own = ids ? d.getString("dept_id") : d.getString("short_name");
        JSONObject parent = department(d.getIntValue("parent_dept_id"));
        return parent == null ? own : path(parent, ids) + "/" + own;
    }

    private boolean within(int deptId, int ancestorId) {
        for (JSONObject d = department(deptId); d != null; d = department(d.getIntValue("parent_dept_id"))) {
            if (d.getIntValue("dept_id") == ancestorId) {
                return true;
            }
        }
        return false;
    }

    private int usersIn(int deptId) {
        int n = 0;
        for (Object o : server.users()) {
            if (within(((JSONObject) o).getIntValue("dept_id"), deptId)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject departmentJson(JSONObject d) {
        JSONObject r = new JSONObject();
        int id = d.getIntValue("dept_id");
        r.put("id", id);
        r.put("dept_id", id);
        r.put("parent_dept_id", d.getIntValue("parent_dept_id"));
        r.put("short_name", d.getString("short_name"));
        r.put("short_pinyin", shortPinyin(d.getString("short_name")));
        r.put("full_name", path(d, false));
        r.put("ref_id", path(d, true));
        r.put("level", path(d, true).split("/").length);
        r.put("dept_code", d.getString("dept_code"));
        r.put("display_order", d.getIntValue("display_order"));
        r.put("network_id", server.network().getIntValue("id"));
        r.put("users_count", usersIn(id));
        r.put("status", 1);
        return r;
    }

    // ---- people ----

    private JSONObject person(int id) {
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            if (u.getIntValue("id") == id) {
                return u;
            }
        }
        return null;
    }

    private static String pinyin(JSONObject u) {
        return u.getString("name").toLowerCase(Locale.ROOT).replace(" ", "");
    }

    private static String shortPinyin(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.toLowerCase(Locale.ROOT).split(" ")) {
            if (!part.isEmpty()) {
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    /** A user as the contact lists carry one (person_id, person_name...), for other job files; null for no such user. */
    static JSONObject person(LocalServer server, int userId) {
        for (Object o : server.users()) {
            if (((JSONObject) o).getIntValue("id") == userId) {
                return BY_SERVER.get(server).personJson((JSONObject) o);
            }
        }
        return null;
    }

    /** A person as the contact lists carry one. */
    private JSONObject personJson(JSONObject u) {
        JSONObject r = new JSONObject();
        int id = u.getIntValue("id");
        r.put("id", id);
        r.put("person_id", id);
        r.put("person_name", u.getString("name"));
        r.put("name", u.getString("name"));
        r.put("account_id", u.getIntValue("account_id"));
        r.put("login_name", u.getString("login_name"));
        r.put("email", u.getString("email"));
        r.put("title", u.getString("title"));
        r.put("dept_id", u.getIntValue("dept_id"));
        JSONObject d = department(u.getIntValue("dept_id"));
        r.put("dept_name", u.getString("dept_name"));
        r.put("dept_full_name", d == null ? u.getString("dept_name") : path(d, false));
        r.put("pinyin", pinyin(u));
        r.put("short_pinyin", shortPinyin(u.getString("name")));
        r.put("network_id", server.network().getIntValue("id"));
        r.put("avatar_url", u.getString("avatar_url") == null ? "" : u.getString("avatar_url"));
        r.put("role_code", 1);
        // Bit 2: the user may chat with this person, bit 4: mail them (the pickers check them).
        r.put("permission", 3);
        return r;
    }

    private static JSONObject showRow(String column, String name, String value, boolean dial) {
        JSONObject r = new JSONObject();
        r.put("column", column);
        r.put("name", name);
        r.put("value", value);
        r.put("dial", dial);
        r.put("revisable", false);
        r.put("show_in_contacts", true);
        return r;
    }

    // ---- calls ----

    /** One page of a department: its sub-departments, then its own people, after the given last ids. */
    private String departmentPage(LocalServer.Call call) {
        int parent = intParam(call, "parent_id", 0);
        if (parent != 0 && department(parent) == null) {
            throw new LocalServer.Refusal(404, "department_not_found", "department does not exist");
        }
        int limit = intParam(call, "limit", 20);
        if (limit <= 0) {
            throw new LocalServer.Refusal(400, "invalid_request", "limit must be positive");
        }
        int lastDept = intParam(call, "last_dept_id", 0);
        int lastUser = intParam(call, "last_user_id", 0);
        boolean onlyDept = "true".equals(call.params.get("only_dept"));
        JSONArray depts = new JSONArray();
        JSONArray users = new JSONArray();
        if (lastUser == 0) {
            boolean past = lastDept == 0;
            for (JSONObject d : children(parent)) {
                if (past && depts.size() < limit) {
                    depts.add(departmentJson(d));
                }
                past = past || d.getIntValue("dept_id") == lastDept;
            }
        }
        if (!onlyDept && parent != 0) {
            for (Object o : server.users()) {
                JSONObject u = (JSONObject) o;
                if (u.getIntValue("dept_id") == parent && u.getIntValue("id") > lastUser
                        && depts.size() + users.size() < limit) {
                    users.add(personJson(u));
                }
            }
        }
        JSONObject r = new JSONObject();
        r.put("departments", depts);
        r.put("users", users);
        return r.toJSONString();
    }

    /** Every department, each followed by its sub-departments (the tree's order). */
    private String allDepartments(LocalServer.Call call) {
        JSONArray r = new JSONArray();
        addTree(0, r);
        return r.toJSONString();
    }

    private void addTree(int parent, JSONArray out) {
        for (JSONObject d : children(parent)) {
            out.add(departmentJson(d));
            addTree(d.getIntValue("dept_id"), out);
        }
    }

    /** The people of a department, and with include_subdivision those of its sub-departments. */
    private String departmentUsers(LocalServer.Call call) {
        int dept = intParam(call, "dept_id", 0);
        if (department(dept) == null) {
            throw new LocalServer.Refusal(404, "department_not_found", "department does not exist");
        }
        boolean sub = "true".equals(call.params.get("include_subdivision"));
        JSONArray users = new JSONArray();
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            int in = u.getIntValue("dept_id");
            if (sub ? within(in, dept) : in == dept) {
                users.add(personJson(u));
            }
        }
        return users.toJSONString();
    }

    /** People whose name, nickname, pinyin, login name, email or mobile holds q, and departments whose name does, under from_dept_id if given: the departments, then the people, as items. */
    private String search(LocalServer.Call call) {
        String q = call.params.get("q");
        if (q == null || q.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "q is required");
        }
        String key = q.trim().toLowerCase(Locale.ROOT);
        int from = intParam(call, "from_dept_id", 0);
        int limit = intParam(call, "limit", 50);
        JSONArray depts = new JSONArray();
        if ("true".equals(call.params.get("include_departments"))) {
            for (Object o : departments) {
                JSONObject d = (JSONObject) o;
                if (d.getString("short_name").toLowerCase(Locale.ROOT).contains(key)
                        && (from == 0 || within(d.getIntValue("dept_id"), from)) && depts.size() < limit) {
                    depts.add(departmentJson(d));
                }
            }
        }
        JSONArray users = new JSONArray();
        for (Object o : server.users()) {
            JSONObject u = (JSONObject) o;
            boolean hit = false;
            for (String field : new String[] {u.getString("name"), u.getString("nickname"), pinyin(u),
                    u.getString("login_name"), u.getString("email"), u.getString("cellvoice1")}) {
                hit |= field != null && field.toLowerCase(Locale.ROOT).contains(key);
            }
            if (hit && (from == 0 || within(u.getIntValue("dept_id"), from)) && depts.size() + users.size() < limit) {
                users.add(personJson(u));
            }
        }
        JSONArray items = new JSONArray();
        items.addAll(depts);
        items.addAll(users);
        JSONObject r = new JSONObject();
        r.put("items", items);
        return r.toJSONString();
    }

    /** The people whose login names (key_values, sso_key login_name) are given, as items. */
    private String aboutUsers(LocalServer.Call call) {
        if (!"login_name".equals(call.params.get("sso_key")) || call.params.get("key_values") == null) {
            throw new LocalServer.Refusal(400, "invalid_request", "sso_key login_name and key_values are required");
        }
        JSONArray items = new JSONArray();
        for (String name : call.params.get("key_values").split(",")) {
            for (Object o : server.users()) {
                if (((JSONObject) o).getString("login_name").equals(name.trim())) {
                    items.add(personJson((JSONObject) o));
                }
            }
        }
        return new JSONObject().fluentPut("items", items).toJSONString();
    }

    /** At the top, the departments whose codes specific_dept_codes lists; under one of them, its page as departmentPage gives it. */
    private String specificPage(LocalServer.Call call) {
        if (intParam(call, "parent_id", 0) != 0) {
            return departmentPage(call);
        }
        List<String> codes = List.of(call.params.getOrDefault("specific_dept_codes", "").split(","));
        JSONArray depts = new JSONArray();
        for (Object o : departments) {
            if (codes.contains(((JSONObject) o).getString("dept_code"))) {
                depts.add(departmentJson((JSONObject) o));
            }
        }
        return new JSONObject().fluentPut("departments", depts).fluentPut("users", new JSONArray()).toJSONString();
    }

    /** The department (dept_id) and the departments above it, from the top down. */
    private String trees(LocalServer.Call call) {
        JSONArray line = new JSONArray();
        for (JSONObject d = department(intParam(call, "dept_id", 0)); d != null; d = department(d.getIntValue("parent_dept_id"))) {
            line.add(0, departmentJson(d));
        }
        if (line.isEmpty()) {
            throw new LocalServer.Refusal(404, "department_not_found", "department does not exist");
        }
        return line.toJSONString();
    }

    private String usersByList(LocalServer.Call call) {
        JSONArray r = new JSONArray();
        for (int id : ids(call.params.get("user_ids"))) {
            JSONObject u = person(id);
            if (u != null) {
                r.add(personJson(u));
            }
        }
        return r.toJSONString();
    }

    /** A person's details: the fields, the rows the profile shows (user_show), whether the caller follows them, and one's own working state (user_state). */
    private String userDetail(LocalServer.Call call) {
        JSONObject u = person(parseId(call.parts[0]));
        if (u == null) {
            throw new LocalServer.Refusal(404, "user_not_found", "user does not exist");
        }
        String phone = AppCipher.encrypt(cipherKey, u.getString("login_name"), u.getString("cellvoice1"));
        JSONObject r = new JSONObject();
        r.put("id", u.getIntValue("id"));
        r.put("name", u.getString("name"));
        r.put("nickname", u.getString("nickname"));
        r.put("login_name", u.getString("login_name"));
        r.put("email", u.getString("email"));
        r.put("title", u.getString("title"));
        r.put("dept_id", u.getIntValue("dept_id"));
        r.put("dept_name", u.getString("dept_name"));
        r.put("department", u.getString("dept_name"));
        r.put("cellvoice1", phone);
        r.put("pinyin", pinyin(u));
        r.put("short_pinyin", shortPinyin(u.getString("name")));
        r.put("avatar_url", u.getString("avatar_url") == null ? "" : u.getString("avatar_url"));
        r.put("role_code", 1);
        r.put("permission", 3);
        r.put("enable_actions", true);
        r.put("actived", true);
        r.put("integral", -1);
        r.put("merit_score", -1);
        Set<Integer> followers = subscriptions.getOrDefault(call.session.user.getIntValue("account_id"), Set.of());
        r.put("is_followed_by", followers.contains(u.getIntValue("id")));
        JSONArray show = new JSONArray();
        show.add(showRow("name", "Name", u.getString("name"), false));
        show.add(showRow("dept_name", "Department", u.getString("dept_name"), false));
        show.add(showRow("title", "Title", u.getString("title"), false));
        show.add(showRow("email", "Email", u.getString("email"), false));
        show.add(showRow("cellvoice1", "Mobile", phone, true));
        if (u.getIntValue("id") == call.session.user.getIntValue("id")) {
            // One's own profile shows one's avatar, which one may change, and leads to one's add-friend QR code.
            JSONObject avatar = showRow("avatar", "Avatar", "", false);
            avatar.put("revisable", true);
            show.add(0, avatar);
            show.add(showRow("qrcode", "My QR code", "", false));
            r.put("user_state", DeviceApis.workingState(server, u));
        }
        r.put("user_show", show);
        return r.toJSONString();
    }

    /** The user's uploaded picture (uploaded_file_id) made his avatar: its path on this server, as the photo's normal_url. */
    private String newAvatar(LocalServer.Call call) {
        String id = call.params.getOrDefault("uploaded_file_id", "");
        JSONObject file = id.matches("\\d{1,18}") ? FileApis.record(server, Long.parseLong(id)) : null;
        if (file == null || file.getIntValue("creator_id") != call.session.user.getIntValue("id")) {
            throw new LocalServer.Refusal(404, "file_not_found", "no such uploaded file: " + id);
        }
        call.session.user.put("avatar_url", server.url() + file.getString("download_url"));
        JSONObject photo = new JSONObject();
        photo.put("id", file.getLongValue("id"));
        photo.put("normal_url", file.getString("download_url"));
        JSONArray photos = new JSONArray();
        photos.add(photo);
        return photos.toJSONString();
    }

    private String personalContacts(LocalServer.Call call) {
        return listed(subscriptions, call);
    }

    /** The people of one of the caller's lists, as the list syncs read them. */
    private String listed(Map<Integer, Set<Integer>> lists, LocalServer.Call call) {
        JSONArray items = new JSONArray();
        for (int id : lists.getOrDefault(call.session.user.getIntValue("account_id"), Set.of())) {
            items.add(personJson(person(id)));
        }
        JSONObject meta = new JSONObject();
        meta.put("deleted_ids", new JSONArray());
        JSONObject r = new JSONObject();
        r.put("items", items);
        r.put("meta", meta);
        return r.toJSONString();
    }

    private String subscribe(LocalServer.Call call, boolean add) {
        int id = parseId(call.parts[0]);
        JSONObject u = person(id);
        if (u == null) {
            throw new LocalServer.Refusal(404, "user_not_found", "user does not exist");
        }
        if (id == call.session.user.getIntValue("id")) {
            throw new LocalServer.Refusal(400, "invalid_request", "cannot add yourself");
        }
        if (add && server.network().getJSONObject("client_settings").getBooleanValue("friends_system")) {
            return request(call.session.user, id, call.params.get("confirm_info")).toJSONString();
        }
        Set<Integer> mine = contactsOf(call.session.user);
        if (add) {
            mine.add(id);
        } else if (!mine.remove(id)) {
            throw new LocalServer.Refusal(404, "not_subscribed", "not in your contacts");
        }
        return personJson(u).toJSONString();
    }

    private Set<Integer> contactsOf(JSONObject user) {
        return subscriptions.computeIfAbsent(user.getIntValue("account_id"),
                k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** A pending request of the user to the person, which reaches the person as a card he can approve. */
    private JSONObject request(JSONObject from, int to, String text) {
        JSONObject r = new JSONObject();
        r.put("id", requests.size() + 1);
        r.put("from", from.getIntValue("id"));
        r.put("to", to);
        r.put("confirm_info", text == null ? "" : text);
        r.put("state", "pending");
        requests.add(r);
        JSONObject article = new JSONObject();
        article.put("title", from.getString("name") + " asks to be your contact");
        article.put("description", r.getString("confirm_info"));
        article.put("pic_url", "");
        article.put("app_url", "native://pendingRequest?args=[" + r.getIntValue("id") + "]");
        article.put("action", "init");
        JSONObject body = new JSONObject();
        body.put("article_count", 1);
        body.put("articles", new JSONArray().fluentAdd(article));
        ChatApis.notify(server, from.getIntValue("id"), to, body);
        return r;
    }

    /** The person asked approves or rejects a pending request; once approved each is the other's contact, and both are told. */
    private String answer(LocalServer.Call call, String state) {
        JSONObject r = requests.stream().filter(x -> x.getIntValue("id") == parseId(call.parts[0])).findFirst()
                .orElseThrow(() -> new LocalServer.Refusal(404, "request_not_found", "no such request"));
        synchronized (r) {
            if (r.getIntValue("to") != call.session.user.getIntValue("id")) {
                throw new LocalServer.Refusal(403, "forbidden", "the request is not addressed to you");
            }
            if (!"pending".equals(r.getString("state"))) {
                throw new LocalServer.Refusal(409, "request_answered", "the request is " + r.getString("state"));
            }
            r.put("state", state);
        }
        if ("approved".equals(state)) {
            JSONObject from = person(r.getIntValue("from"));
            contactsOf(from).add(r.getIntValue("to"));
            contactsOf(call.session.user).add(r.getIntValue("from"));
            friendAdded(from, call.session.user);
            friendAdded(call.session.user, from);
        }
        return r.toJSONString();
    }

    /** Tells the user's clients that the person is now among his contacts. */
    private void friendAdded(JSONObject user, JSONObject person) {
        JSONObject data = new JSONObject();
        data.put("object", "add_friend_signal");
        data.put("user_data", new JSONObject().fluentPut("items", new JSONArray().fluentAdd(personJson(person))));
        PushBroker.publish(server, user.getIntValue("id"), "sync", data);
    }

    /** Stars or unstars colleagues (ids separated by commas). */
    private String star(LocalServer.Call call, String csv, boolean add) {
        Set<Integer> mine = closeFriends.computeIfAbsent(call.session.user.getIntValue("account_id"),
                k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
        for (int id : ids(csv)) {
            if (person(id) == null || id == call.session.user.getIntValue("id")) {
                throw new LocalServer.Refusal(400, "invalid_request", "cannot star user " + id);
            }
            if (add) {
                mine.add(id);
            } else {
                mine.remove(id);
            }
        }
        return "{\"result\":true}";
    }

    // ---- parameters ----

    private static int intParam(LocalServer.Call call, String name, int fallback) {
        String v = call.params.get(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        return parseId(v);
    }

    private static int parseId(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new LocalServer.Refusal(400, "invalid_request", "not a number: " + v);
        }
    }

    private static List<Integer> ids(String csv) {
        if (csv == null || csv.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "user_ids is required");
        }
        List<Integer> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(parseId(s));
            }
        }
        return list;
    }
}
