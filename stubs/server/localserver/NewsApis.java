/*
 * Stand-in for the app's own server (not available): the news job. Registered on LocalServer at its start.
 * GET /api/v2/news/home answers the news categories when no category ("cate") is asked for, else
 * that category's articles, newest first, filtered by the words of "q" and paged by "limit" and
 * "page" (0 is the first page); each article's "url" is its page on this server.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class NewsApis {
    private NewsApis() {
    }

    static void register(LocalServer server) {
        JSONObject data = LocalServer.load("news.json");
        JSONArray categories = data.getJSONArray("categories");
        JSONArray articles = data.getJSONArray("articles");
        articles.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("created"), ((JSONObject) a).getLongValue("created")));

        server.serve("GET /api/v2/news/home", call -> {
            String cate = call.params.get("cate");
            JSONObject result = new JSONObject();
            if (cate == null || cate.isEmpty()) {
                result.put("categories", categories);
                return data(result);
            }
            if (!known(categories, cate)) {
                throw new LocalServer.Refusal(404, "category_not_found", "No news category " + cate);
            }
            int limit = number(call.params.get("limit"), 20, 1);
            int page = number(call.params.get("page"), 0, 0);
            String q = call.params.get("q");
            List<JSONObject> found = new ArrayList<>();
            for (Object o : articles) {
                JSONObject a = (JSONObject) o;
                if (cate.equals(a.getString("category")) && (q == null || a.getString("title").contains(q) || a.getString("content").contains(q))) {
                    JSONObject shown = new JSONObject(a);
                    shown.remove("category");
                    shown.put("url", server.url() + "/news/articles/" + a.getString("id"));
                    found.add(shown);
                }
            }
            JSONArray pageOf = new JSONArray();
            for (int i = page * limit; i < Math.min(found.size(), (page + 1) * limit); i++) {
                pageOf.add(found.get(i));
            }
            result.put("articles", pageOf);
            result.put("carousel_figures", page == 0 ? data.getJSONArray("carousel_figures") : new JSONArray());
            return data(result);
        });
    }

    private static boolean known(JSONArray categories, String id) {
        for (Object o : categories) {
            JSONObject c = (JSONObject) o;
            if (id.equals(c.getString("id"))) {
                return true;
            }
            JSONArray sub = c.getJSONArray("subcate");
            if (sub != null && known(sub, id)) {
                return true;
            }
        }
        return false;
    }

    private static int number(String value, int absent, int least) {
        if (value == null || value.isEmpty()) {
            return absent;
        }
        try {
            int n = Integer.parseInt(value);
            if (n >= least) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new LocalServer.Refusal(400, "invalid_parameter", "Bad number " + value);
    }

    private static String data(Object value) {
        JSONObject r = new JSONObject();
        r.put("data", value);
        return r.toJSONString();
    }
}
