/*
 * Stand-in for the app's own server (not available): the to-do list and unified search jobs. Registered on LocalServer at its start.
 * To-dos ("gtasks") are kept in memory per server, seeded from tasks.json: lists filtered by owner,
 * completion, category, day and keyword and paged; create, edit, complete and delete, by their
 * owner or creator only; times are in seconds. The unified search answers the organisation's
 * search templates and finds the search items of tasks.json whose title or content holds the
 * words, for the templates the organisation is licensed for.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TaskApis {
    private static final Map<LocalServer, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Store {
        final JSONArray categories;
        final JSONArray tasks;
        final JSONArray templates;
        final JSONArray items;
        int nextId;

        Store(JSONObject data) {
            categories = data.getJSONArray("categories");
            tasks = data.getJSONArray("tasks");
            templates = data.getJSONArray("search_templates");
            items = data.getJSONArray("search_items");
            for (Object o : tasks) {
                nextId = Math.max(nextId, ((JSONObject) o).getIntValue("id"));
            }
        }
    }

    private TaskApis() {
    }

    /** The to-dos this server holds, as stored (for checking what the app sent). */
    public static List<JSONObject> tasks(LocalServer server) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : STORES.get(server).tasks) {
            list.add((JSONObject) o);
        }
        return list;
    }

    /** The organisation's search templates, live: a test may add one set up after the app read them. */
    public static JSONArray templates(LocalServer server) {
        return STORES.get(server).templates;
    }

    static void register(LocalServer server) {
        Store store = new Store(LocalServer.load("tasks.json"));
        STORES.put(server, store);

        server.serve("GET /api/v2/gtasks/category/list/default", call -> data(store.categories));
        server.serve("GET /api/v2/gtasks/badge", call -> {
            int open = 0;
            for (Object o : store.tasks) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("userId") == me(call) && !t.getBooleanValue("completed")) {
                    open++;
                }
            }
            JSONObject badge = new JSONObject();
            badge.put("appId", "gtasks");
            badge.put("name", "To-do");
            badge.put("sign", "gtasks");
            badge.put("badge", open);
            JSONArray list = new JSONArray();
            list.add(badge);
            return data(list);
        });
        server.serve("GET /api/v2/gtasks/tasks/date", call -> {
            String from = required(call, "startDate");
            String to = required(call, "endDate");
            List<String> days = new ArrayList<>();
            for (Object o : store.tasks) {
                JSONObject t = (JSONObject) o;
                String day = day(t.getLongValue("startAt"), "yyyyMMdd");
                if (visible(call, t) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && !days.contains(day)) {
                    days.add(day);
                }
            }
            Collections.sort(days);
            return data(new JSONArray(new ArrayList<>(days)));
        });
        server.serve("GET /api/v2/gtasks/tasks/list", call -> {
            int owner = call.params.containsKey("userId") ? number(call, "userId") : me(call);
            String completed = call.params.get("completed");
            String category = call.params.get("categoryId");
            String date = call.params.get("date");
            String key = call.params.get("key");
            int page = call.params.containsKey("page") ? number(call, "page") : 1;
            int limit = call.params.containsKey("limit") ? number(call, "limit") : 20;
            if (page < 1 || limit < 1) {
                throw new LocalServer.Refusal(400, "invalid_request", "page and limit must be positive");
            }
            List<JSONObject> found = new ArrayList<>();
            for (Object o : store.tasks) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("userId") != owner || !visible(call, t)
                        || completed != null && t.getBooleanValue("completed") != "1".equals(completed)
                        || category != null && !inCategory(t, category)
                        || date != null && !date.equals(day(t.getLongValue("startAt"), "yyyy-MM-dd"))
                        || key != null && !t.getString("title").toLowerCase().contains(key.toLowerCase())) {
                    continue;
                }
                found.add(t);
            }
            found.sort((a, b) -> Long.compare(a.getLongValue("startAt"), b.getLongValue("startAt")));
            JSONArray pageTasks = new JSONArray();
            for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                pageTasks.add(found.get(i));
            }
            JSONObject data = new JSONObject();
            data.put("categories", store.categories);
            data.put("tasks", pageTasks);
            JSONObject r = new JSONObject();
            r.put("data", data);
            r.put("permission", permission(call, owner));
            return r.toJSONString();
        });
        server.serve("GET /api/v2/gtasks/tasks/*", call -> {
            JSONObject t = find(store, call);
            JSONObject data = new JSONObject();
            data.put("categories", store.categories);
            data.put("task", t);
            JSONObject r = new JSONObject();
            r.put("data", data);
            r.put("permission", permission(call, t.getIntValue("userId")));
            return r.toJSONString();
        });
        server.serve("POST /api/v2/gtasks/tasks", call -> {
            JSONObject t = new JSONObject();
            int owner = call.params.containsKey("userId") ? number(call, "userId") : me(call);
            synchronized (store) {
                t.put("id", ++store.nextId);
            }
            t.put("userId", owner);
            t.put("createUserId", me(call));
            t.put("completed", false);
            t.put("public", owner == me(call) || !"0".equals(call.params.get("isPublic")));
            t.put("type", 0);
            t.put("source", call.params.containsKey("source") ? call.params.get("source") : "backlog");
            t.put("createAt", System.currentTimeMillis() / 1000);
            t.put("categories", new JSONArray());
            write(t, call);
            store.tasks.add(t);
            return task(t);
        });
        server.serve("PUT /api/v2/gtasks/tasks/*", call -> {
            JSONObject t = find(store, call);
            owned(call, t);
            if (call.params.containsKey("isPublic")) {
                t.put("public", "1".equals(call.params.get("isPublic")));
            }
            write(t, call);
            return task(t);
        });
        server.serve("PUT /api/v2/gtasks/tasks/*/status", call -> {
            JSONObject t = find(store, call);
            owned(call, t);
            String status = required(call, "status");
            if (!"0".equals(status) && !"1".equals(status)) {
                throw new LocalServer.Refusal(400, "invalid_request", "status must be 0 or 1");
            }
            t.put("completed", "1".equals(status));
            t.put("updateAt", System.currentTimeMillis() / 1000);
            return task(t);
        });
        server.serve("DELETE /api/v2/gtasks/tasks/*", call -> {
            JSONObject t = find(store, call);
            owned(call, t);
            store.tasks.remove(t);
            return "{\"data\":true}";
        });

        server.serve("GET /mx_unify_search/api/v2/unify/template", call -> data(store.templates));
        server.serve("GET /mx_unify_search/api/v2/unify/search", call -> {
            String words = required(call, "search").trim().toLowerCase();
            if (words.isEmpty()) {
                throw new LocalServer.Refusal(400, "invalid_request", "search is required");
            }
            String only = call.params.get("templateType");
            // Pages count from 0, as the app's search screens ask for them.
            int page = call.params.containsKey("pageNum") ? number(call, "pageNum") : 0;
            int size = call.params.containsKey("pageSize") ? number(call, "pageSize") : 10;
            if (page < 0 || size < 1) {
                throw new LocalServer.Refusal(400, "invalid_request", "pageNum must be 0 or more and pageSize positive");
            }
            JSONObject licensed = server.network().getJSONObject("licensed_modules");
            JSONArray sections = new JSONArray();
            for (Object o : store.templates) {
                JSONObject template = (JSONObject) o;
                String type = template.getString("templateType");
                String validKey = template.getString("validKey");
                if (template.getBooleanValue("isLocalSearch") || only != null && !only.equals(type)
                        || validKey != null && !licensed.getBooleanValue(validKey)) {
                    continue;
                }
                List<JSONObject> hits = new ArrayList<>();
                for (Object i : store.items) {
                    JSONObject item = (JSONObject) i;
                    if (type.equals(item.getString("templateType"))
                            && (item.getString("title") + " " + item.getString("content")).toLowerCase().contains(words)) {
                        hits.add(item);
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
                    list.add(hits.get(i));
                }
                JSONObject section = new JSONObject();
                section.put("type", type);
                section.put("name", template.getString("name"));
                section.put("list", list);
                sections.add(section);
            }
            return data(sections);
        });
    }

    private static String data(Object value) {
        JSONObject r = new JSONObject();
        r.put("data", value);
        return r.toJSONString();
    }

    private static String task(JSONObject t) {
        JSONObject data = new JSONObject();
        data.put("task", t);
        return data(data);
    }

    private static int me(LocalServer.Call call) {
        return call.session.user.getIntValue("id");
    }

    private static String required(LocalServer.Call call, String name) {
        String value = call.params.get(name);
        if (value == null) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " is required");
        }
        return value;
    }

    private static int number(LocalServer.Call call, String name) {
        try {
            return Integer.parseInt(call.params.get(name));
        } catch (NumberFormatException e) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " must be a number");
        }
    }

    private static long seconds(LocalServer.Call call, String name) {
        try {
            return Long.parseLong(call.params.get(name));
        } catch (NumberFormatException e) {
            throw new LocalServer.Refusal(400, "invalid_request", name + " must be a time in seconds");
        }
    }

    private static String day(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** One's own to-dos, and the public ones of others. */
    private static boolean visible(LocalServer.Call call, JSONObject t) {
        return t.getIntValue("userId") == me(call) || t.getIntValue("createUserId") == me(call) || t.getBooleanValue("public");
    }

    private static boolean inCategory(JSONObject t, String category) {
        for (Object o : t.getJSONArray("categories")) {
            if (category.equals(String.valueOf(((JSONObject) o).getIntValue("categoryId")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject permission(LocalServer.Call call, int owner) {
        JSONObject p = new JSONObject();
        p.put("publicity", owner != me(call));
        p.put("read", true);
        p.put("write", owner == me(call));
        return p;
    }

    private static JSONObject find(Store store, LocalServer.Call call) {
        for (Object o : store.tasks) {
            JSONObject t = (JSONObject) o;
            if (call.parts[0].equals(String.valueOf(t.getIntValue("id"))) && visible(call, t)) {
                return t;
            }
        }
        throw new LocalServer.Refusal(404, "not_found", "no such to-do: " + call.parts[0]);
    }

    private static void owned(LocalServer.Call call, JSONObject t) {
        if (t.getIntValue("userId") != me(call) && t.getIntValue("createUserId") != me(call)) {
            throw new LocalServer.Refusal(403, "forbidden", "only the owner or creator may change this to-do");
        }
    }

    /** Title, times and remark of a create or edit; the title is required and the end comes after the start. */
    private static void write(JSONObject t, LocalServer.Call call) {
        String title = call.params.get("title");
        if (title == null || title.trim().isEmpty()) {
            throw new LocalServer.Refusal(400, "invalid_request", "title is required");
        }
        long start = call.params.containsKey("startAt") && !call.params.get("startAt").isEmpty() ? seconds(call, "startAt") : 0;
        long end = call.params.containsKey("endAt") ? seconds(call, "endAt") : 0;
        if (end != 0 && end <= start) {
            throw new LocalServer.Refusal(400, "invalid_request", "endAt must be after startAt");
        }
        JSONArray remind = new JSONArray();
        if (call.params.containsKey("remindTime")) {
            remind.add(seconds(call, "remindTime"));
        }
        t.put("title", title.trim());
        t.put("startAt", start);
        t.put("endAt", end);
        t.put("remindTime", remind);
        t.put("remark", call.params.containsKey("remark") ? call.params.get("remark") : "");
        t.put("updateAt", System.currentTimeMillis() / 1000);
    }
}
