package com.syrizo.wework.stub.uc;

import com.syrizo.common.dto.resp.Node;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.common.ErrorCode;
import com.syrizo.user.center.api.dto.req.OrgReqDto;
import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

/**
 * STAND-IN for the user center (another company service, reached by RPC, not available here).
 * It does the user center's work on its own tables in the program's database: uc_user (users; the
 * user's name is its login name), uc_org_node (each business's org-node tree, pid NULL for a root)
 * and uc_business (a business's status for a product, 1 = usable, its WeWork bind quota and name).
 * Users are soft-deleted; nodes and businesses have no writers here (they are set up by SQL).
 */
@Service
public class UserCenterStub implements UcUserService, UcOrgService, UcBizService {

    static final String DEFAULT_PASSWORD = "123456";

    private static final String USER_COLS = "SELECT id, biz_id, node_id, corp_id, name, nickname FROM uc_user";

    private static final RowMapper<UserRespDto> USER_ROW = (rs, i) -> {
        UserRespDto u = new UserRespDto();
        u.setId(rs.getLong("id"));
        u.setBizId(rs.getObject("biz_id", Long.class));
        u.setNodeId(rs.getObject("node_id", Long.class));
        u.setCorpId(rs.getString("corp_id"));
        u.setName(rs.getString("name"));
        u.setNickname(rs.getString("nickname"));
        return u;
    };

    private static final RowMapper<Node> NODE_ROW = (rs, i) -> {
        Node n = new Node();
        n.setId(rs.getLong("id"));
        n.setPid(rs.getObject("pid", Long.class));
        n.setName(rs.getString("name"));
        return n;
    };

    @Autowired
    private JdbcTemplate jdbc;

    // ---- users ----

    @Override
    public List<UserRespDto> getUsersByIds(Collection<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query(USER_COLS + " WHERE is_deleted = 0 AND id IN (" + marks(userIds) + ")",
                USER_ROW, userIds.toArray());
    }

    @Override
    public Set<Long> queryUserIdsByNodeIds(Set<Long> nodeIds) {
        return queryUserByNodeIds(nodeIds).stream().map(UserRespDto::getId).collect(Collectors.toSet());
    }

    @Override
    public List<UserRespDto> queryUserByNodeIds(Set<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query(USER_COLS + " WHERE is_deleted = 0 AND node_id IN (" + marks(nodeIds) + ")",
                USER_ROW, nodeIds.toArray());
    }

    @Override
    public Set<Long> getUserIdsByQuery(String query, Long bizId) {
        if (query == null) {
            return new HashSet<>();
        }
        String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return new HashSet<>(jdbc.queryForList("SELECT id FROM uc_user WHERE is_deleted = 0 AND biz_id = ?"
                + " AND (name LIKE ? OR nickname LIKE ?)", Long.class, bizId, like, like));
    }

    @Override
    public UserRespDto getUserInfoByLoginName(String loginName) {
        List<UserRespDto> users = jdbc.query(USER_COLS + " WHERE is_deleted = 0 AND status = 1 AND name = ?",
                USER_ROW, loginName);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public PageData<List<UserRespDto>> list(UserListReqDto reqDto) {
        PageDto page = reqDto.getPageDto() == null ? new PageDto() : reqDto.getPageDto();
        List<String> seen = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        args.add(reqDto.getBizId());
        if (reqDto.getUserId() != null) {
            seen.add("id = ?");
            args.add(reqDto.getUserId());
        }
        Set<Long> nodeIds = reqDto.getManageNodeIds();
        if (nodeIds != null && !nodeIds.isEmpty()) {
            seen.add("node_id IN (" + marks(nodeIds) + ")");
            args.addAll(nodeIds);
        }
        List<UserRespDto> users = new ArrayList<>();
        int count = 0;
        if (!seen.isEmpty()) {
            String where = " WHERE is_deleted = 0 AND biz_id = ? AND (" + String.join(" OR ", seen) + ")";
            count = jdbc.queryForObject("SELECT COUNT(*) FROM uc_user" + where, Integer.class, args.toArray());
            int size = Math.max(page.getPageSize(), 1);
            args.add(size);
            args.add((Math.max(page.getPageNum(), 1) - 1) * size);
            users = jdbc.query(USER_COLS + where + " ORDER BY id LIMIT ? OFFSET ?", USER_ROW, args.toArray());
        }
        page.setCount(count);
        page.setCurPageCount(users.size());
        PageData<List<UserRespDto>> result = new PageData<>();
        result.setData(users);
        result.setPageDto(page);
        return result;
    }

    /** The business's corp is taken from the operator's row (the adding user of the same biz). */
    @Override
    public int add(UserAddReqDto reqDto) {
        reqDto.validateParams();
        if (!nodeInBiz(reqDto.getNodeId(), reqDto.getBizId())) {
            return ErrorCode.NODE_NOT_EXISTS.getCode();
        }
        String password = reqDto.getPassword() == null ? DEFAULT_PASSWORD : reqDto.getPassword();
        int rows = jdbc.update("INSERT INTO uc_user (biz_id, node_id, corp_id, name, nickname, password_hash)"
                + " SELECT ?, ?, (SELECT corp_id FROM uc_user WHERE id = ? AND biz_id = ?), ?, ?, ? FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM uc_user WHERE name = ? AND is_deleted = 0)",
                reqDto.getBizId(), reqDto.getNodeId(), reqDto.getUserId(), reqDto.getBizId(), reqDto.getName(),
                reqDto.getNickname(), hash(password), reqDto.getName());
        return rows == 1 ? ErrorCode.SUCCESS.getCode() : ErrorCode.LOGIN_NAME_EXISTS.getCode();
    }

    @Override
    public void mod(UserModReqDto reqDto) {
        if (!nodeInBiz(reqDto.getNodeId(), reqDto.getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, ErrorCode.NODE_NOT_EXISTS.getMessage());
        }
        checkFound(jdbc.update("UPDATE uc_user SET nickname = COALESCE(?, nickname), node_id = COALESCE(?, node_id)"
                + " WHERE id = ? AND biz_id = ? AND is_deleted = 0",
                reqDto.getNickname(), reqDto.getNodeId(), reqDto.getUserId(), reqDto.getBizId()));
    }

    @Override
    public void del(UserBaseReqDto reqDto) {
        checkFound(jdbc.update("UPDATE uc_user SET is_deleted = 1 WHERE id = ? AND biz_id = ? AND is_deleted = 0",
                reqDto.getUserId(), reqDto.getBizId()));
    }

    @Override
    public void resetPassword(UserBaseReqDto reqDto) {
        checkFound(jdbc.update("UPDATE uc_user SET password_hash = ? WHERE id = ? AND biz_id = ? AND is_deleted = 0",
                hash(DEFAULT_PASSWORD), reqDto.getUserId(), reqDto.getBizId()));
    }

    // ---- org nodes ----

    @Override
    public Set<Long> getPosterityIds(Set<Long> nodeIds, Long bizId) {
        Set<Long> result = new HashSet<>();
        if (nodeIds == null || nodeIds.isEmpty()) {
            return result;
        }
        Map<Long, List<Node>> children = childrenByPid(loadNodes(bizId));
        Deque<Long> todo = new ArrayDeque<>(nodeIds);
        while (!todo.isEmpty()) {
            for (Node child : children.getOrDefault(todo.poll(), Collections.emptyList())) {
                if (result.add(child.getId())) {
                    todo.add(child.getId());
                }
            }
        }
        return result;
    }

    @Override
    public Node getNode(Long nodeId, Long bizId) {
        List<Node> nodes = loadNodes(bizId);
        Map<Long, List<Node>> children = childrenByPid(nodes);
        for (Node n : nodes) {
            if (n.getId().equals(nodeId)) {
                fillChildren(n, children, new HashSet<>());
                return n;
            }
        }
        return null;
    }

    @Override
    public List<Node> getNodeWithoutChildren(Long bizId, Set<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> args = new ArrayList<>();
        args.add(bizId);
        args.addAll(nodeIds);
        return jdbc.query("SELECT id, pid, name FROM uc_org_node WHERE biz_id = ? AND id IN (" + marks(nodeIds)
                + ") ORDER BY id", NODE_ROW, args.toArray());
    }

    @Override
    public List<OrgWithNum> list(OrgReqDto reqDto) {
        List<Node> nodes = loadNodes(reqDto.getBizId());
        Map<Long, OrgWithNum> byId = new LinkedHashMap<>();
        for (Node n : nodes) {
            OrgWithNum o = new OrgWithNum();
            o.setId(n.getId());
            o.setPid(n.getPid());
            o.setChildren(new ArrayList<>());
            byId.put(o.getId(), o);
        }
        List<OrgWithNum> roots = new ArrayList<>();
        for (OrgWithNum o : byId.values()) {
            OrgWithNum parent = o.getPid() == null ? null : byId.get(o.getPid());
            if (parent == null || parent == o) {
                roots.add(o);
            } else {
                parent.getChildren().add(o);
            }
        }
        return roots;
    }

    // ---- businesses ----

    @Override
    public Integer getBusinessCustomerStatus(Long bizId, Integer productType) {
        List<Integer> status = jdbc.queryForList("SELECT status FROM uc_business WHERE biz_id = ? AND product_type = ?",
                Integer.class, bizId, productType);
        return status.isEmpty() ? null : status.get(0);
    }

    @Override
    public Integer getBizCanBindAmount(Long bizId, Integer productType) {
        List<Integer> quota = jdbc.queryForList("SELECT wework_bind_quota FROM uc_business WHERE biz_id = ?"
                + " AND product_type = ?", Integer.class, bizId, productType);
        return quota.isEmpty() || quota.get(0) == null ? 0 : quota.get(0);
    }

    @Override
    public String getBizName(Long bizId) {
        List<String> names = jdbc.queryForList("SELECT name FROM uc_business WHERE biz_id = ?", String.class, bizId);
        return names.isEmpty() ? null : names.get(0);
    }

    // ---- helpers ----

    /** True for no node, or a node of the biz. */
    private boolean nodeInBiz(Long nodeId, Long bizId) {
        return nodeId == null || jdbc.queryForObject("SELECT COUNT(*) FROM uc_org_node WHERE id = ? AND biz_id = ?",
                Integer.class, nodeId, bizId) > 0;
    }

    private List<Node> loadNodes(Long bizId) {
        return jdbc.query("SELECT id, pid, name FROM uc_org_node WHERE biz_id = ? ORDER BY id", NODE_ROW, bizId);
    }

    private static Map<Long, List<Node>> childrenByPid(List<Node> nodes) {
        Map<Long, List<Node>> children = new HashMap<>();
        for (Node n : nodes) {
            if (n.getPid() != null) {
                children.computeIfAbsent(n.getPid(), k -> new ArrayList<>()).add(n);
            }
        }
        return children;
    }

    /** Gives the node its subtree; a node met twice (a cycle in bad data) gets no children again. */
    private static void fillChildren(Node node, Map<Long, List<Node>> children, Set<Long> seen) {
        List<Node> kids = new ArrayList<>();
        if (seen.add(node.getId())) {
            for (Node k : children.getOrDefault(node.getId(), Collections.emptyList())) {
                if (!seen.contains(k.getId())) {
                    fillChildren(k, children, seen);
                    kids.add(k);
                }
            }
        }
        node.setChildren(kids);
    }

    private static void checkFound(int rows) {
        if (rows == 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "用户不存在");
        }
    }

    private static String marks(Collection<?> values) {
        return String.join(",", Collections.nCopies(values.size(), "?"));
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
