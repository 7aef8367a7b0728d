/*
 * Serves the WeWork JSON routes from in-memory maps on a JDK HttpServer. start fills the maps,
 * registers one Route per path and then opens the server. handle strips "/cgi-bin/", finds the
 * Route, checks the access token on every path but gettoken, parses the body (an empty body
 * becomes {}) and merges the Route's result after errcode 0 and errmsg "ok". An ApiError thrown by
 * any lookup or check becomes that errcode and message instead. One shared counter, seq, numbers
 * schedules, tag groups, tags and templates, so ids such as "sch1" and "et2" never repeat across
 * those kinds.
 */
package com.syrizo.wework.sdk.stub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * STAND-IN for the WeWork (企业微信) open API server, which can't be reached from here. A JDK
 * HttpServer on 127.0.0.1:${qyapi.stub.port} answers the /cgi-bin paths the qyapi.* settings name,
 * in the API's JSON (errcode/errmsg plus data). What is created or changed is kept in memory and
 * gets and lists answer from it. Seeded is only what the API can't create: department 1 with one
 * member, one agent, and two external contacts of that member. Tokens are issued for the
 * configured corp id + secret and checked on every other call. Requests are handled one at a time
 * on the server's own thread.
 */
@Component
public class WeworkApiStub {

    private static final int TTL = 7200;
    private static final long DAY = 86400;

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();
    /** token -> expiry (ms) */
    private final Map<String, Long> tokens = new HashMap<>();
    /** ticket type -> ticket */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<Integer, ObjectNode> departments = new LinkedHashMap<>();
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> agents = new LinkedHashMap<>();
    private final List<JsonNode> messages = new ArrayList<>();
    private final Map<String, ObjectNode> schedules = new HashMap<>();
    /** external_userid -> {external_contact, follow_user: [...]} */
    private final Map<String, ObjectNode> contacts = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tagGroups = new LinkedHashMap<>();
    private final Map<String, ObjectNode> templates = new HashMap<>();
    private int seq;
    private HttpServer server;

    @Value("${qyapi.stub.port}")
    private int port;

    @Value("${qyapi.stub.corp-id}")
    private String corpId;

    @Value("${qyapi.stub.corp-secret}")
    private String corpSecret;

    private interface Route {
        ObjectNode handle(Map<String, String> query, JsonNode body);
    }

    /** Answered as {errcode, errmsg}. */
    private static class ApiError extends RuntimeException {
        private final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    @PostConstruct
    public void start() throws IOException {
        seed();
        tokenRoutes();
        agentRoutes();
        contactRoutes();
        scheduleRoutes();
        externalRoutes();
        tagRoutes();
        templateRoutes();
        // answer at once rather than after the client's delayed ACK (read when the first server is made)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        // The real API is reached over HTTPS. This server binds only to the loopback address and
        // speaks plain HTTP, so a client must be pointed at it by its configured host and port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/", this::handle);
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    private void seed() {
        long now = System.currentTimeMillis() / 1000;
        departments.put(1, obj().put("id", 1).put("name", "总部").put("parentid", 0).put("order", 1));
        ObjectNode user = obj().put("userid", "zhangsan").put("name", "张三").put("main_department", 1)
                .put("position", "客户经理").put("mobile", "13800000001").put("gender", "1")
                .put("email", "zhangsan@example.com").put("status", 1);
        user.putArray("department").add(1);
        users.put("zhangsan", user);
        ObjectNode agent = obj().put("agentid", 1000002).put("name", "客户助手")
                .put("square_logo_url", "http://127.0.0.1/logo.png").put("description", "客户联系")
                .put("close", 0).put("redirect_domain", "127.0.0.1").put("home_url", "http://127.0.0.1/");
        agent.putObject("allow_userinfos").putArray("user").addObject().put("userid", "zhangsan");
        agents.put(1000002, agent);
        addContact("wmStubContact01", "李四", 1, null, now - DAY);
        addContact("wmStubContact02", "王五", 2, "示例公司", now - 2 * DAY);
    }

    private void addContact(String id, String name, int type, String corpName, long createTime) {
        ObjectNode c = obj();
        c.putObject("external_contact").put("external_userid", id).put("name", name).put("type", type)
                .put("gender", 1).put("corp_name", corpName);
        ObjectNode follow = c.putArray("follow_user").addObject().put("userid", "zhangsan").put("remark", name)
                .put("description", "").put("createtime", createTime).put("remark_corp_name", corpName);
        follow.putArray("remark_mobiles");
        follow.putArray("tags");
        contacts.put(id, c);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        ObjectNode out;
        try {
            String path = ex.getRequestURI().getPath().substring("/cgi-bin/".length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Route route = routes.get(path);
            if (route == null) {
                // Unknown paths get HTTP 404 here, and uncaught runtime errors get HTTP 500 with
                // errcode -1. Every errcode raised through ApiError still comes back with HTTP
                // 200.
                status = 404;
                out = error(404, "no such api: " + path);
            } else {
                if (!"gettoken".equals(path)) {
                    checkToken(query.get("access_token"));
                }
                byte[] in = ex.getRequestBody().readAllBytes();
                JsonNode body = in.length == 0 ? obj() : json.readTree(in);
                out = obj().put("errcode", 0).put("errmsg", "ok").setAll(route.handle(query, body));
            }
        } catch (ApiError e) {
            out = error(e.code, e.getMessage());
        } catch (JsonProcessingException e) {
            out = error(47001, "data format error");
        } catch (RuntimeException e) {
            status = 500;
            out = error(-1, String.valueOf(e));
        }
        byte[] bytes = json.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void checkToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new ApiError(41001, "access_token missing");
        }
        Long expiry = tokens.get(token);
        if (expiry == null) {
            throw new ApiError(40014, "invalid access_token");
        }
        if (expiry < System.currentTimeMillis()) {
            tokens.remove(token);
            throw new ApiError(42001, "access_token expired");
        }
    }

    private void tokenRoutes() {
        routes.put("gettoken", (q, b) -> {
            if (!corpId.equals(q.get("corpid"))) {
                throw new ApiError(40013, "invalid corpid");
            }
            if (!corpSecret.equals(q.get("corpsecret"))) {
                throw new ApiError(40001, "invalid credential");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, System.currentTimeMillis() + TTL * 1000L);
            return obj().put("access_token", token).put("expires_in", TTL);
        });
        routes.put("ticket/get", (q, b) -> {
            if (!"agent_config".equals(q.get("type"))) {
                throw new ApiError(40058, "invalid type");
            }
            return ticket("agent_config");
        });
        routes.put("get_jsapi_ticket", (q, b) -> ticket("jsapi"));
    }

    /** The same ticket is given for a type until the stand-in stops. */
    private ObjectNode ticket(String type) {
        String ticket = tickets.computeIfAbsent(type, t -> UUID.randomUUID().toString().replace("-", ""));
        return obj().put("ticket", ticket).put("expires_in", TTL);
    }

    private void agentRoutes() {
        routes.put("agent/get", (q, b) -> agent(q.get("agentid")).deepCopy());
        routes.put("agent/list", (q, b) -> {
            ObjectNode out = obj();
            ArrayNode list = out.putArray("agentlist");
            agents.values().forEach(a -> list.add(pick(a, "agentid", "name", "square_logo_url")));
            return out;
        });
        routes.put("agent/set", (q, b) -> {
            merge(agent(text(b, "agentid")), b, "name", "description", "redirect_domain", "home_url");
            return obj();
        });
        routes.put("message/send", (q, b) -> {
            agent(text(b, "agentid"));
            String type = text(b, "msgtype");
            if (type == null || !b.hasNonNull(type)) {
                throw new ApiError(40008, "invalid message type");
            }
            List<String> toUser = split(text(b, "touser"));
            List<String> toParty = split(text(b, "toparty"));
            List<String> badUser = toUser.stream().filter(u -> !"@all".equals(u) && !users.containsKey(u))
                    .collect(Collectors.toList());
            List<String> badParty = toParty.stream().filter(p -> !departments.containsKey(toInt(p)))
                    .collect(Collectors.toList());
            // the stand-in keeps no contact tags, so every totag is invalid
            List<String> badTag = split(text(b, "totag"));
            if (badUser.size() == toUser.size() && badParty.size() == toParty.size()) {
                throw new ApiError(81013, "user & party & tag all invalid");
            }
            messages.add(b);
            return obj().put("invaliduser", String.join("|", badUser)).put("invalidparty", String.join("|", badParty))
                    .put("invalidtag", String.join("|", badTag)).put("msgid", "msg" + messages.size());
        });
    }

    private void contactRoutes() {
        routes.put("department/create", (q, b) -> {
            if (text(b, "name") == null || text(b, "name").isBlank()) {
                throw new ApiError(40058, "name required");
            }
            Integer parent = toInt(text(b, "parentid"));
            if (!departments.containsKey(parent)) {
                throw new ApiError(60004, "parent department not found");
            }
            Integer id = toInt(text(b, "id"));
            boolean nameTaken = departments.values().stream()
                    .anyMatch(d -> d.get("parentid").asInt() == parent && d.get("name").asText().equals(text(b, "name")));
            if (departments.containsKey(id) || nameTaken) {
                throw new ApiError(60008, "department exists");
            }
            int newId = id != null ? id : departments.keySet().stream().max(Integer::compare).orElse(0) + 1;
            departments.put(newId, obj().put("id", newId).put("parentid", parent).put("order", 0)
                    .put("name", text(b, "name")));
            merge(departments.get(newId), b, "order");
            return obj().put("id", newId);
        });
        routes.put("department/update", (q, b) -> {
            ObjectNode dept = department(text(b, "id"));
            Integer parent = toInt(text(b, "parentid"));
            if (parent != null && (!departments.containsKey(parent) || subtree(dept.get("id").asInt()).contains(parent))) {
                throw new ApiError(60004, "invalid parent department");
            }
            merge(dept, b, "name", "parentid", "order");
            return obj();
        });
        routes.put("department/delete", (q, b) -> {
            int id = department(q.get("id")).get("id").asInt();
            if (departments.values().stream().anyMatch(d -> d.get("parentid").asInt() == id)) {
                throw new ApiError(60006, "department has sub departments");
            }
            if (!members(List.of(id)).isEmpty()) {
                throw new ApiError(60005, "department has members");
            }
            departments.remove(id);
            return obj();
        });
        routes.put("department/list", (q, b) -> {
            List<Integer> ids = q.containsKey("id")
                    ? subtree(department(q.get("id")).get("id").asInt()) : new ArrayList<>(departments.keySet());
            ObjectNode out = obj();
            ArrayNode list = out.putArray("department");
            ids.forEach(id -> list.add(departments.get(id)));
            return out;
        });
        routes.put("user/get", (q, b) -> user(q.get("userid")).deepCopy());
        routes.put("user/list", (q, b) -> userList(q, u -> u));
        routes.put("user/simplelist", (q, b) -> userList(q, u -> pick(u, "userid", "name", "department")));
    }

    private ObjectNode userList(Map<String, String> q, Function<ObjectNode, ObjectNode> view) {
        int id = department(q.get("department_id")).get("id").asInt();
        ObjectNode out = obj();
        ArrayNode list = out.putArray("userlist");
        members("1".equals(q.get("fetch_child")) ? subtree(id) : List.of(id)).forEach(u -> list.add(view.apply(u)));
        return out;
    }

    private void scheduleRoutes() {
        routes.put("oa/schedule/add", (q, b) -> {
            if (!b.path("schedule").isObject()) {
                throw new ApiError(40058, "schedule required");
            }
            ObjectNode schedule = b.get("schedule").deepCopy();
            checkSchedule(schedule);
            String id = "sch" + (++seq);
            schedules.put(id, schedule.put("schedule_id", id));
            return obj().put("schedule_id", id);
        });
        routes.put("oa/schedule/update", (q, b) -> {
            ObjectNode old = schedule(text(b.path("schedule"), "schedule_id"));
            ObjectNode updated = merge(old.deepCopy(), b.path("schedule"),
                    "organizer", "start_time", "end_time", "attendees", "summary", "description", "location");
            checkSchedule(updated);
            schedules.put(old.get("schedule_id").asText(), updated);
            return obj();
        });
        routes.put("oa/schedule/del", (q, b) -> {
            schedules.remove(schedule(text(b, "schedule_id")).get("schedule_id").asText());
            return obj();
        });
    }

    private void checkSchedule(ObjectNode s) {
        if (!s.path("start_time").canConvertToLong() || s.path("end_time").asLong() <= s.path("start_time").asLong()) {
            throw new ApiError(40058, "start_time must be before end_time");
        }
        if (text(s, "organizer") != null) {
            user(text(s, "organizer"));
        }
        s.path("attendees").forEach(a -> user(text(a, "userid")));
    }

    private void externalRoutes() {
        routes.put("externalcontact/list", (q, b) -> {
            List<ObjectNode> followed = followedBy(user(q.get("userid")));
            if (followed.isEmpty()) {
                throw new ApiError(84061, "no external contact");
            }
            ObjectNode out = obj();
            ArrayNode ids = out.putArray("external_userid");
            followed.forEach(c -> ids.add(c.path("external_contact").path("external_userid")));
            return out;
        });
        // The real call can page follow_user and return a cursor for the next page. Here every
        // follow entry comes back at once, and next_cursor is always "".
        routes.put("externalcontact/get", (q, b) -> contact(q.get("external_userid")).deepCopy().put("next_cursor", ""));
        // each item carries the member's own follow entry in follow_user, as the SDK reads it
        routes.put("externalcontact/batch/get_by_user", (q, b) -> {
            String userId = text(b, "userid");
            List<ObjectNode> followed = followedBy(user(userId));
            Integer from = toInt(b.has("cursor") ? text(b, "cursor") : "0");
            int limit = b.path("limit").asInt(50);
            if (from == null || from < 0 || limit < 1 || limit > 100) {
                throw new ApiError(40058, "invalid cursor or limit");
            }
            ObjectNode out = obj();
            ArrayNode list = out.putArray("external_contact_list");
            followed.stream().skip(from).limit(limit).forEach(c -> {
                ObjectNode item = list.addObject().setAll(pick(c, "external_contact"));
                item.putArray("follow_user").add(follow(userId, text(c.path("external_contact"), "external_userid")));
            });
            return out.put("next_cursor", from + limit < followed.size() ? String.valueOf(from + limit) : "");
        });
        routes.put("externalcontact/remark", (q, b) -> {
            ObjectNode follow = follow(text(b, "userid"), text(b, "external_userid"));
            merge(follow, b, "remark", "description");
            if (b.hasNonNull("remark_company")) {
                follow.set("remark_corp_name", b.get("remark_company"));
            }
            if (b.path("remark_mobiles").size() > 0) {
                // [] changes nothing, [""] clears the mobiles
                ArrayNode mobiles = follow.putArray("remark_mobiles");
                strings(b, "remark_mobiles").stream().filter(m -> !m.isBlank()).forEach(mobiles::add);
            }
            return obj();
        });
        routes.put("externalcontact/get_user_behavior_data", (q, b) -> {
            List<Integer> parties = b.path("partyid").isArray() ? StreamSupport.stream(b.get("partyid").spliterator(), false)
                    .map(p -> department(p.asText()).get("id").asInt()).collect(Collectors.toList()) : List.of();
            Set<String> userIds = members(parties).stream().map(u -> u.get("userid").asText()).collect(Collectors.toCollection(HashSet::new));
            strings(b, "userid").forEach(u -> userIds.add(user(u).get("userid").asText()));
            long start = b.path("start_time").asLong();
            long end = b.path("end_time").asLong();
            if (userIds.isEmpty() || start <= 0 || end < start || end - start > 30 * DAY) {
                throw new ApiError(40058, "userid or partyid required, time span 0..30 days");
            }
            ObjectNode out = obj();
            ArrayNode list = out.putArray("behavior_data");
            for (long day = start; day <= end; day += DAY) {
                long from = day;
                long added = contacts.values().stream().flatMap(c -> StreamSupport.stream(c.get("follow_user").spliterator(), false))
                        .filter(f -> userIds.contains(f.get("userid").asText()))
                        .filter(f -> f.get("createtime").asLong() >= from && f.get("createtime").asLong() < from + DAY).count();
                // Each day's item carries only stat_time and new_contact_cnt. The real API also
                // reports counts such as chat_cnt and message_cnt, and those fields are absent
                // here.
                list.addObject().put("stat_time", day).put("new_contact_cnt", added);
            }
            return out;
        });
    }

    private void tagRoutes() {
        routes.put("externalcontact/get_corp_tag_list", (q, b) -> {
            List<String> tagIds = strings(b, "tag_id");
            List<String> groupIds = strings(b, "group_id");
            ObjectNode out = obj();
            ArrayNode list = out.putArray("tag_group");
            for (ObjectNode group : tagGroups.values()) {
                if (!tagIds.isEmpty()) {
                    // tag ids win over group ids; only the asked tags are listed
                    ObjectNode g = group.deepCopy();
                    g.putArray("tag").addAll(tags(group).stream().filter(t -> tagIds.contains(t.get("id").asText()))
                            .collect(Collectors.toList()));
                    if (g.get("tag").size() > 0) {
                        list.add(g);
                    }
                } else if (groupIds.isEmpty() || groupIds.contains(group.get("group_id").asText())) {
                    list.add(group);
                }
            }
            return out;
        });
        routes.put("externalcontact/add_corp_tag", (q, b) -> {
            if (b.path("tag").size() == 0) {
                throw new ApiError(40058, "tag required");
            }
            ObjectNode group = b.hasNonNull("group_id") ? tagGroup(text(b, "group_id")) : tagGroupNamed(text(b, "group_name"));
            ObjectNode created = pick(group, "group_id", "group_name", "create_time", "order");
            ArrayNode added = created.putArray("tag");
            for (JsonNode t : b.get("tag")) {
                String name = text(t, "name");
                if (name == null || name.isBlank() || tags(group).stream().anyMatch(o -> o.get("name").asText().equals(name))) {
                    throw new ApiError(40071, "invalid or existing tag name: " + name);
                }
                ObjectNode tag = ((ArrayNode) group.get("tag")).addObject().put("id", "et" + (++seq)).put("name", name)
                        .put("create_time", System.currentTimeMillis() / 1000).put("order", t.path("order").asInt());
                added.add(tag);
            }
            return obj().set("tag_group", created);
        });
        routes.put("externalcontact/edit_corp_tag", (q, b) -> {
            String id = text(b, "id");
            ObjectNode target = tagGroups.containsKey(id) ? tagGroups.get(id) : tag(id);
            merge(target, b, "order");
            if (b.hasNonNull("name")) {
                target.put(target.has("group_id") ? "group_name" : "name", text(b, "name"));
            }
            return obj();
        });
        routes.put("externalcontact/del_corp_tag", (q, b) -> {
            List<String> groupIds = strings(b, "group_id");
            List<String> tagIds = strings(b, "tag_id");
            if (groupIds.isEmpty() && tagIds.isEmpty()) {
                throw new ApiError(40058, "group_id or tag_id required");
            }
            groupIds.forEach(this::tagGroup);
            tagIds.forEach(this::tag);
            List<String> gone = new ArrayList<>(tagIds);
            groupIds.forEach(g -> tags(tagGroups.remove(g)).forEach(t -> gone.add(t.get("id").asText())));
            // a group whose last tag goes is deleted too
            tagGroups.values().forEach(g -> removeIf(g.get("tag"), t -> gone.contains(t.get("id").asText())));
            tagGroups.values().removeIf(g -> g.get("tag").isEmpty());
            contacts.values().forEach(c -> c.get("follow_user").forEach(f ->
                    removeIf(f.get("tags"), t -> gone.contains(t.get("tag_id").asText()))));
            return obj();
        });
        routes.put("externalcontact/mark_tag", (q, b) -> {
            ObjectNode follow = follow(text(b, "userid"), text(b, "external_userid"));
            List<String> add = strings(b, "add_tag");
            List<String> remove = strings(b, "remove_tag");
            if (add.isEmpty() && remove.isEmpty()) {
                throw new ApiError(40058, "add_tag or remove_tag required");
            }
            add.forEach(this::tag);
            remove.forEach(this::tag);
            ArrayNode marks = (ArrayNode) follow.get("tags");
            removeIf(marks, m -> remove.contains(m.get("tag_id").asText()) || add.contains(m.get("tag_id").asText()));
            for (String id : add) {
                ObjectNode group = tagGroups.values().stream().filter(g -> tags(g).contains(tag(id))).findFirst().get();
                marks.addObject().put("group_name", text(group, "group_name")).put("tag_name", text(tag(id), "name"))
                        .put("tag_id", id).put("type", 1);
            }
            return obj();
        });
    }

    private void templateRoutes() {
        String path = "externalcontact/group_welcome_template/";
        routes.put(path + "add", (q, b) -> {
            ObjectNode template = merge(obj(), b, "text", "image", "link");
            checkTemplate(template);
            String id = "tpl" + (++seq);
            templates.put(id, template);
            return obj().put("template_id", id);
        });
        routes.put(path + "edit", (q, b) -> {
            ObjectNode updated = merge(template(text(b, "template_id")).deepCopy(), b, "text", "image", "link");
            checkTemplate(updated);
            templates.put(text(b, "template_id"), updated);
            return obj();
        });
        routes.put(path + "get", (q, b) -> template(text(b, "template_id")).deepCopy());
        routes.put(path + "del", (q, b) -> {
            template(text(b, "template_id"));
            templates.remove(text(b, "template_id"));
            return obj();
        });
    }

    /** Text, an image (media_id or pic_url) or a link with url: at least one. */
    private void checkTemplate(ObjectNode t) {
        boolean text = !t.path("text").path("content").asText().isBlank();
        boolean image = t.path("image").hasNonNull("media_id") || t.path("image").hasNonNull("pic_url");
        boolean link = t.path("link").hasNonNull("url");
        if (!text && !image && !link) {
            throw new ApiError(40058, "text, image or link required");
        }
    }

    // ---- lookups: each fails with the API's errcode ----

    private ObjectNode agent(String id) {
        return found(agents.get(toInt(id)), 40056, "invalid agentid");
    }

    private ObjectNode department(String id) {
        return found(departments.get(toInt(id)), 60003, "department not found");
    }

    private ObjectNode user(String id) {
        return found(id == null ? null : users.get(id), 60111, "userid not found");
    }

    private ObjectNode contact(String id) {
        return found(id == null ? null : contacts.get(id), 40096, "invalid external_userid");
    }

    private ObjectNode schedule(String id) {
        return found(id == null ? null : schedules.get(id), 40058, "schedule_id not found");
    }

    private ObjectNode template(String id) {
        return found(id == null ? null : templates.get(id), 40058, "template_id not found");
    }

    private ObjectNode tagGroup(String id) {
        return found(id == null ? null : tagGroups.get(id), 40068, "invalid group_id");
    }

    private ObjectNode tag(String id) {
        return found(tagGroups.values().stream().flatMap(g -> tags(g).stream())
                .filter(t -> t.get("id").asText().equals(id)).findFirst().orElse(null), 40068, "invalid tag_id");
    }

    /** The group of that name, made when missing. */
    private ObjectNode tagGroupNamed(String name) {
        if (name == null || name.isBlank()) {
            throw new ApiError(40058, "group_id or group_name required");
        }
        return tagGroups.values().stream().filter(g -> g.get("group_name").asText().equals(name)).findFirst()
                .orElseGet(() -> {
                    String id = "etg" + (++seq);
                    ObjectNode g = obj().put("group_id", id).put("group_name", name)
                            .put("create_time", System.currentTimeMillis() / 1000).put("order", 0);
                    g.putArray("tag");
                    tagGroups.put(id, g);
                    return g;
                });
    }

    /** The member's follow entry of that contact. */
    private ObjectNode follow(String userId, String externalUserId) {
        user(userId);
        JsonNode entries = contact(externalUserId).get("follow_user");
        return found(StreamSupport.stream(entries.spliterator(), false).filter(f -> f.get("userid").asText().equals(userId))
                .map(f -> (ObjectNode) f).findFirst().orElse(null), 84061, "no external contact relation");
    }

    private List<ObjectNode> followedBy(ObjectNode user) {
        String userId = user.get("userid").asText();
        return contacts.values().stream().filter(c -> StreamSupport.stream(c.get("follow_user").spliterator(), false)
                .anyMatch(f -> f.get("userid").asText().equals(userId))).collect(Collectors.toList());
    }

    private List<ObjectNode> members(List<Integer> departmentIds) {
        return users.values().stream().filter(u -> StreamSupport.stream(u.get("department").spliterator(), false)
                .anyMatch(d -> departmentIds.contains(d.asInt()))).collect(Collectors.toList());
    }

    /** The department and all below it. */
    private List<Integer> subtree(int id) {
        List<Integer> ids = new ArrayList<>(List.of(id));
        for (int i = 0; i < ids.size(); i++) {
            int parent = ids.get(i);
            departments.values().stream().filter(d -> d.get("parentid").asInt() == parent && d.get("id").asInt() != parent)
                    .forEach(d -> ids.add(d.get("id").asInt()));
        }
        return ids;
    }

    private List<ObjectNode> tags(ObjectNode group) {
        return StreamSupport.stream(group.get("tag").spliterator(), false).map(t -> (ObjectNode) t).collect(Collectors.toList());
    }

    // ---- JSON helpers ----

    private ObjectNode obj() {
        return json.createObjectNode();
    }

    private ObjectNode error(int code, String msg) {
        return obj().put("errcode", code).put("errmsg", msg);
    }

    private static ObjectNode found(ObjectNode node, int code, String msg) {
        if (node == null) {
            throw new ApiError(code, msg);
        }
        return node;
    }

    /** Copies the non-null fields of src into target (null means "leave as is"). */
    private static ObjectNode merge(ObjectNode target, JsonNode src, String... fields) {
        for (String f : fields) {
            if (src.hasNonNull(f)) {
                target.set(f, src.get(f).deepCopy());
            }
        }
        return target;
    }

    private ObjectNode pick(ObjectNode src, String... fields) {
        return merge(obj(), src, fields);
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }

    private static List<String> strings(JsonNode node, String field) {
        return StreamSupport.stream(node.path(field).spliterator(), false).map(JsonNode::asText).collect(Collectors.toList());
    }

    private static void removeIf(JsonNode array, Predicate<JsonNode> drop) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (drop.test(array.get(i))) {
                ((ArrayNode) array).remove(i);
            }
        }
    }

    private static List<String> split(String ids) {
        return ids == null || ids.isEmpty() ? List.of() : Arrays.asList(ids.split("\\|"));
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
