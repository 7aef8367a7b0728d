/*
 * Test helper that seeds a new tenant's rows with JdbcTemplate and then imitates the token login:
 * it writes the account to Redis and binds a mock request to the current thread. newUser inserts
 * the rows in dependency order (business, node, user, role, user_role) and ends in signIn, so
 * after it the public fields all describe that user. The request is held in Spring's thread-local
 * RequestContextHolder, so tests call signOut afterwards to clear it. anonymous binds a request
 * that carries no token header. Being a singleton component, one instance is shared, and each
 * newUser call overwrites its fields.
 */
package com.syrizo.wework;

import com.syrizo.skynet.manager.common.dto.LocalAccountDto;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Test support: signs in as the sign-in system would. A new business (usable), org node, user-center
 * user and role are created; the account is stored in Redis under the app-token key, and a request
 * carrying that token is bound to the current thread.
 */
@Component
public class SignIn {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;

    /** The signed-in user of the last {@link #newUser()}. */
    public long bizId;
    public long nodeId;
    public long userId;
    public long roleId;
    public String corpId;
    public String loginName;
    public String token;
    public MockHttpServletRequest request;
    public MockHttpServletResponse response;

    public SignIn newUser() {
        // A random id from 1,000,000 up to just under half of Long.MAX_VALUE makes a clash on
        // biz_id between runs unlikely, and corpId is built from it, e.g. 1234567 gives
        // corp1234567.
        bizId = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        corpId = "corp" + bizId;
        // The first eight hex characters of a random UUID give names like user3f9a1c2e, used as
        // both the name and the login name.
        loginName = "user" + UUID.randomUUID().toString().substring(0, 8);
        // The business gets an explicit id, so a plain update is enough here; status 1 and a bind
        // quota of 10 are fixed.
        jdbc.update("INSERT INTO uc_business (biz_id, name, status, wework_bind_quota) VALUES (?, ?, 1, 10)", bizId, "biz" + bizId);
        // Later rows refer to nodeId, userId and roleId, so these inserts go through insert to
        // read back their generated keys.
        nodeId = insert("INSERT INTO uc_org_node (biz_id, name) VALUES (?, ?)", bizId, "root");
        userId = insert("INSERT INTO uc_user (biz_id, node_id, corp_id, name, nickname) VALUES (?, ?, ?, ?, ?)",
                bizId, nodeId, corpId, loginName, "nick " + loginName);
        // The role is flagged is_system 1, and user_role then links user and role with the root
        // node as the managed node.
        roleId = insert("INSERT INTO role (biz_id, name, is_system) VALUES (?, ?, 1)", bizId, "admin");
        jdbc.update("INSERT INTO user_role (user_id, role_id, biz_id, manage_node_id) VALUES (?, ?, ?, ?)", userId, roleId, bizId, nodeId);
        // The user's generated id also serves as the account id stored for the session.
        return signIn(loginName, userId);
    }

    /** Signs in an existing user-center user by login name. */
    public SignIn signIn(String loginName, long accountId) {
        LocalAccountDto account = new LocalAccountDto();
        account.setId(accountId);
        account.setLoginName(loginName);
        account.setName(loginName);
        // The random jti makes every call produce a new token, so signing in twice leaves two
        // Redis keys.
        token = jwt(loginName);
        // The key comes from the LoginUtils helper with the configured prefix; no expiry is given,
        // so the entry stays until it is removed.
        redisTemplate.opsForValue().set(LoginUtils.buildAppReqTokenKey(redisPrefix, token), account);
        request = new MockHttpServletRequest();
        // The token is sent in a header named token, which matches the key just written.
        request.addHeader("token", token);
        response = new MockHttpServletResponse();
        // The request is visible only to code on this thread, because RequestContextHolder keeps
        // it in a thread local.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
        return this;
    }

    /** Binds a request without any sign-in. */
    public void anonymous() {
        request = new MockHttpServletRequest();
        response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
    }

    public void signOut() {
        // Without this, the next test on the same thread would still see the old request and
        // appear signed in.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Builds a JWT-shaped string of three parts, each Base64url-encoded without padding: a header
     * naming algorithm none, a payload with sub and a random jti, and an empty part after the
     * final dot.
     */
    private static String jwt(String subject) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(("{\"sub\":\"" + subject + "\",\"jti\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + ".";
    }

    private long insert(String sql, Object... args) {
        // The holder collects the driver's generated keys; getKey expects exactly one key column
        // in one row.
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            // RETURN_GENERATED_KEYS asks the driver to report the auto-increment id; args are
            // bound in order to parameters counted from 1.
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        // getKey returns a Number, so longValue works with any numeric type the driver reports.
        return keys.getKey().longValue();
    }
}
