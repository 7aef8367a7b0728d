/*
 * Builds the logged-in user's profile and caches it in Redis. The profile holds identity, roles,
 * the active role, menu codes and managed org nodes. The cache key combines the request's app
 * token or session cookie with the login name. getCurrentUserInfo reads that cache; on a miss it
 * assembles the profile from account data, the user center and the role tables, and logs a login.
 * It then checks the merchant status and rewrites the entry with a 6-hour expiry. changeRole
 * switches the active role, recomputes its menus and nodes and rewrites the entry.
 * getUserCombinationInfo serves cached profiles after confirming the user still exists and
 * otherwise falls back to getCurrentUserInfo. Key building reads the request bound to the current
 * thread, so these calls must run inside a web request.
 */
package com.syrizo.wework.permission.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.dto.resp.Node;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.ApiResult;
import com.syrizo.common.utils.ErrorCodeUtil;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.WebCommonUtil;
import com.syrizo.skynet.manager.common.dto.LocalAccountDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.enums.ProductTypeEnum;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.permission.dto.RoleQueryParams;
import com.syrizo.wework.dal.permission.entity.Role;
import com.syrizo.wework.dal.permission.entity.UserRole;
import com.syrizo.wework.dal.permission.mapper.RoleMapper;
import com.syrizo.wework.dal.permission.mapper.RoleMenuMapper;
import com.syrizo.wework.dal.permission.mapper.UserRoleMapper;
import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.UserRoleRespDto;
import com.syrizo.wework.msg.common.service.OperateLogCommonService;
import com.syrizo.wework.msg.common.utils.AppTokenUtil;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.SessionUtil;
import com.syrizo.wework.msg.common.utils.TokenUtil;
import com.syrizo.wework.permission.dto.AccountDto;
import com.syrizo.wework.permission.service.LoginService;
import com.syrizo.wework.permission.utils.LoginBeanUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class LoginServiceImpl implements LoginService {

    private static final Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private UcUserService ucUserService;
    @Autowired
    private UcBizService ucBizService;
    @Autowired
    private UserRoleMapper userRoleMapper;
    @Autowired
    private UcOrgService ucOrgService;
    @Autowired
    private OperateLogCommonService operateLogCommonService;
    @Autowired
    private RoleMapper roleMapper;
    @Autowired
    private RoleMenuMapper roleMenuMapper;


    /**
     * Starts every profile key built by getUserInfoKey and the app-token account key read on a
     * cache miss.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;


    /**
     * 获取当前登录用户信息
     */
    @Override
    public CurrentUserInfo getCurrentUserInfo() {
        String loginName = null;

        // Spring's getRequestAttributes returns null when no request is bound to the thread, so
        // outside a web request this line throws NullPointerException.
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        // App clients carrying a request token are identified by the user name inside the JWT; all
        // other clients by the session's login account name.
        if (TokenUtil.hasAppReqToken(req)) {
            loginName = AppTokenUtil.drawJwtTokenUserName(TokenUtil.getReqToken(req));
        } else {
            loginName = SessionUtil.getLoginAccountName();
        }

        // No identity means not logged in, so null is returned before any cache or merchant
        // lookup.
        if (StringUtils.isBlank(loginName)) {
            return null;
        }

        // The login name is expanded to a full key by getUserInfoKey, so the same user gets a
        // separate entry per token or session.
        Object scrmUserInfo = getRedisValue(loginName);

        CurrentUserInfo currentUserInfo;
        //Object转化为CurrentUserInfo，若转化成功说明redis里已经存了SCRM用户信息
        if (scrmUserInfo instanceof CurrentUserInfo) {
            currentUserInfo = (CurrentUserInfo) scrmUserInfo;
        } else {
            AccountDto accountDto = null;
            if (TokenUtil.hasAppReqToken(req)) {
                // For app clients the account was stored in Redis under a key built from the
                // prefix and the raw token; browser clients take it from the session below.
                LocalAccountDto localAccountDto = (LocalAccountDto) redisTemplate.opsForValue().get(LoginUtils.buildAppReqTokenKey(redisKeyPrefix, TokenUtil.getReqToken(req)));
                accountDto = LoginBeanUtil.convert2AccountDto(localAccountDto);
            } else {
                LocalAccountDto localAccountDto = SessionUtil.getAccountDto();
                accountDto = LoginBeanUtil.convert2AccountDto(localAccountDto);
            }

            // Without account data no profile can be built, so the caller sees null, the same as
            // not logged in.
            if (null == accountDto) {
                return null;
            }

            currentUserInfo = new CurrentUserInfo();
            currentUserInfo.setLoginName(loginName);
            currentUserInfo.setChineseName(accountDto.getName());
            currentUserInfo.setAvatar(accountDto.getAvatar());

            // sessionId
            String sessionId = SessionUtil.getSessionCookie();
            // Stores the session cookie value, the same one used to build the cache key, as the
            // session id.
            if (StringUtils.isNotBlank(sessionId)) {
                currentUserInfo.setSessionId(sessionId);
            }

            // If the user center has no record, the profile keeps only name, avatar and session
            // id, with no id, biz id, roles or nodes.
            UserRespDto user = ucUserService.getUserInfoByLoginName(loginName);
            if (user != null) {
                currentUserInfo.setId(user.getId());
                currentUserInfo.setBusinessCustomerId(user.getBizId());
                currentUserInfo.setUserNodeId(user.getNodeId());
                currentUserInfo.setCorpId(user.getCorpId());
                LoginUtils.setCurrentUserBusinessCustomerId(user.getBizId());
                currentUserInfo.setBizId(user.getBizId());

                // getUserRoles builds its list by iterating a HashMap, so the order is unspecified
                // until the sort below.
                List<UserRoleRespDto> userRoles = getUserRoles(user.getId(), user.getBizId());

                if (CollectionUtils.isNotEmpty(userRoles)) {
                    // Sorting by ascending role id makes the default active role deterministic:
                    // roles 7, 3 and 12 sort to 3, 7, 12, and role 3 becomes current.
                    userRoles.sort(new Comparator<UserRoleRespDto>() {
                        @Override
                        public int compare(UserRoleRespDto o1, UserRoleRespDto o2) {
                            return Long.compare(o1.getRoleId(), o2.getRoleId());
                        }
                    });

                    // 将第一个作为当前角色
                    UserRoleRespDto userRole = userRoles.get(0);
                    currentUserInfo.setCurRole(userRole);
                    currentUserInfo.setRoles(userRoles);
                    // 角色对应的目录栏
                    List<String> menuCodes = roleMenuMapper.queryMenuCodesByRoleIdAndBizId(userRole.getRoleId(), user.getBizId());
                    if (CollectionUtils.isNotEmpty(menuCodes)) {
                        currentUserInfo.setMenuCodes(menuCodes);
                    }
                    // 对应的管理节点以及子节点
                    Set<Long> manageNodeIds = currentUserInfo.getCurRole().getManageNodeIdSet();
                    // nodeIds collects each managed node plus all its descendants, while nodes
                    // holds only the managed nodes themselves. Sets merge overlapping subtrees:
                    // managing node 5 and its child 8 lists 8 and 8's descendants once.
                    Set<Long> nodeIds = Sets.newHashSet();
                    Set<Node> nodes = Sets.newHashSet();
                    if (manageNodeIds != null && manageNodeIds.size() > 0) {
                        for (Long nodeId : manageNodeIds) {
                            if (nodeId != null) {
                                nodeIds.add(nodeId);
                                // Each managed node costs one descendant lookup and one node
                                // lookup against the user center.
                                nodeIds.addAll(ucOrgService.getPosterityIds(Sets.newHashSet(nodeId), user.getBizId()));
                                nodes.add(ucOrgService.getNode(nodeId, user.getBizId()));
                            }
                        }
                    }
                    // Empty lists rather than null are stored when the role manages nothing.
                    if (CollectionUtils.isNotEmpty(nodeIds)) {
                        currentUserInfo.setNodeIds(Lists.newArrayList(nodeIds));
                    } else {
                        currentUserInfo.setNodeIds(new ArrayList<>());
                    }
                    if (CollectionUtils.isNotEmpty(nodes)) {
                        currentUserInfo.setNodes(Lists.newArrayList(nodes));
                    } else {
                        currentUserInfo.setNodes(new ArrayList<>());
                    }
                }
            }

            // A login is recorded only when the profile had to be rebuilt, not on cached requests.
            // The id is null here if the user center had no record.
            operateLogCommonService.saveOperateLog(currentUserInfo.getId(), "登录", "登录", OperateLogTypeEnum.LOGIN, "");
        }

        // Runs on every call, cached or rebuilt. Any status other than 1 for the WeWork product,
        // null included, aborts with a token error, and the cache is not rewritten.
        Integer status = ucBizService.getBusinessCustomerStatus(currentUserInfo.getBizId(), ProductTypeEnum.WEWORK.getValue());
        if (!NumberUtils.INTEGER_ONE.equals(status)) {
            throw new BusinessException(CommonErrorCode.TOKEN_ERROR, "商户不可用");
        }

        // The profile is non-null on both paths here, so every successful call rewrites the entry
        // and restarts its 6-hour expiry.
        if (Objects.nonNull(currentUserInfo)) {
            setRedisValue(loginName, currentUserInfo);
        }

        return currentUserInfo;
    }

    /**
     * The key is prefix, then token or cookie, then the literal text plus login name. For example,
     * prefix "p:", cookie "abc" and user "amy" give "p:abcskynet_LOGIN_KEY_amy". Java string
     * concatenation turns a null cookie into the text "null".
     */
    private String getUserInfoKey(String loginName) {
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String result = null;

        String key = String.format("skynet_LOGIN_KEY_%s", loginName);
        if (TokenUtil.hasAppReqToken(req)) {
            result = redisKeyPrefix + TokenUtil.getReqToken(req) + key;
        } else {
            result = redisKeyPrefix + SessionUtil.getSessionCookie() + key;
        }

        return result;
    }

    @Override
    public Object getRedisValue(String key) {
        ValueOperations<String, Object> valueOperations = redisTemplate.opsForValue();
        return valueOperations.get(getUserInfoKey(key));
    }

    private void setRedisValue(String key, Object value) {
        // Blank login names are never cached, so a request without identity cannot write an entry.
        if (StringUtils.isBlank(key)) {
            return;
        }
        ValueOperations<String, Object> valueOperations = redisTemplate.opsForValue();
        // 6 * 3600 seconds is a 6-hour expiry.
        valueOperations.set(getUserInfoKey(key), value, 6 * 3600, TimeUnit.SECONDS);
    }

    /**
     * 角色切换
     */
    @Override
    public CurrentUserInfo changeRole(Long roleId, HttpServletRequest request) throws Exception {
        log.info("change role info with roleId={}", roleId);
        Preconditions.checkArgument(roleId != null, "roleId is null!");
        // All changes are applied to the object returned by LoginUtils.getCurrentUser, which is
        // then written back to the cache.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();

        // toMap throws IllegalStateException on duplicate role ids. Roles built by getUserRoles
        // come from a map keyed by role id, so they are unique.
        Map<Long, UserRoleRespDto> roleMap = currentUserInfo.getRoles().stream().collect(Collectors.toMap(a -> a.getRoleId(), Function.identity()));
        // Only roles already in the profile can be activated, so switching never grants a role the
        // user lacks.
        if (!roleMap.containsKey(roleId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "员工没有该角色");
        }

        UserRoleRespDto currentRole = roleMap.get(roleId);
        currentUserInfo.setCurRole(currentRole);

        // 角色对应的目录栏
        currentUserInfo.setMenuCodes(roleMenuMapper.getMenuCodesByRoleId(roleId));
        // 对应的管理节点以及子节点
        Set<Long> manageNodeIds = currentRole.getManageNodeIdSet();
        // Expands managed nodes and their descendants the same way as getCurrentUserInfo, using
        // the biz id stored in the profile.
        Set<Long> manageNodeIdsIncludeChildren = new HashSet<>();
        Set<Node> nodes = Sets.newHashSet();
        if (manageNodeIds != null && manageNodeIds.size() > 0) {
            for (Long nodeId : manageNodeIds) {
                if (nodeId != null) {
                    manageNodeIdsIncludeChildren.add(nodeId);
                    manageNodeIdsIncludeChildren.addAll(ucOrgService.getPosterityIds(Sets.newHashSet(nodeId), currentUserInfo.getBizId()));
                    nodes.add(ucOrgService.getNode(nodeId, currentUserInfo.getBizId()));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(manageNodeIdsIncludeChildren)) {
            currentUserInfo.setNodeIds(new ArrayList<>(manageNodeIdsIncludeChildren));
        } else {
            currentUserInfo.setNodeIds(new ArrayList<>());
        }

        if (CollectionUtils.isNotEmpty(nodes)) {
            currentUserInfo.setNodes(Lists.newArrayList(nodes));
        } else {
            currentUserInfo.setNodes(new ArrayList<>());
        }

        // 更新redis里的CurrentUserInfo
        String loginAccountName = null;
        // The login name comes from the request argument, while the token or cookie part of the
        // key comes from the thread-bound request inside getUserInfoKey.
        if (TokenUtil.hasAppReqToken(request)) {
            loginAccountName = AppTokenUtil.drawJwtTokenUserName(TokenUtil.getReqToken(request));
        } else {
            loginAccountName = SessionUtil.getLoginAccountName();
        }
        setRedisValue(loginAccountName, currentUserInfo);
        return currentUserInfo;
    }

    /**
     * 校验用户是否在库
     */
    @Override
    public CurrentUserInfo getUserCombinationInfo(HttpServletRequest request, HttpServletResponse response) {
        // Identity is read from the thread-bound request; the request and response arguments are
        // only passed on for the 401 reply.
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String loginName;
        if (TokenUtil.hasAppReqToken(req)) {
            loginName = AppTokenUtil.drawJwtTokenUserName(TokenUtil.getReqToken(req));
        } else {
            loginName = SessionUtil.getLoginAccountName();
        }

        if (StringUtils.isBlank(loginName)) {
            return null;
        }
        // A cached profile takes the short path below, which does not recheck the merchant status.
        Object scrmUserInfo = getRedisValue(loginName);

        CurrentUserInfo currentUserInfo;
        //Object转化为CurrentUserInfo，若转化成功说明redis里使用本代码登录过（包含了SCRM用户信息）
        if (scrmUserInfo instanceof CurrentUserInfo) {
            currentUserInfo = (CurrentUserInfo) scrmUserInfo;
        } else {
            // 先复用原有逻辑
            currentUserInfo = getCurrentUserInfo();
            return currentUserInfo;
        }

        // Guards against a cached profile outliving the user's record in the user center.
        UserRespDto user = ucUserService.getUserInfoByLoginName(currentUserInfo.getLoginName());
        if (Objects.isNull(user)) {
            // Writes a 401 JSON body but does not throw, so execution continues and the cached
            // profile is still returned.
            returnAjaxNologinResponse(request, response);
        }

        return currentUserInfo;
    }

    private void returnAjaxNologinResponse(HttpServletRequest request, HttpServletResponse response) {
        // Builds an ApiResult from the universal NO_LOGIN code, a message and an empty data map,
        // then serialises it with Jackson.
        long code = ErrorCodeUtil.getUniverseErrorCode(CommonErrorCode.NO_LOGIN);
        Map<String, String> map = Maps.newHashMap();
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);//401
        WebCommonUtil.returnMessage(response, JacksonUtil.obj2Str(new ApiResult(code, "用户未登录", map)));
    }

    /**
     * 获取员工的所有角色
     */
    private List<UserRoleRespDto> getUserRoles(Long userId, Long bizId) {
        // Loads the user's role links, groups managed node ids per role, loads those roles within
        // bizId, and builds one DTO per role found.
        Preconditions.checkArgument(userId != null, "userId is null!");
        UserRole record = new UserRole();
        record.setUserId(userId);
        // The example record sets only userId, so the query is not narrowed by biz at this step.
        List<UserRole> userRoles = userRoleMapper.select(record);
        if (CollectionUtils.isEmpty(userRoles)) {
            return Lists.newArrayList();
        }

        // Rows with a null node are dropped here, but their role ids still reach roleIds below.
        // For example, rows (r1,5), (r1,9) and (r2,null) give {r1:[5,9]} and roleIds [r1,r1,r2].
        Map<Long, Set<Long>> roleNodeMap = userRoles.stream()
                .filter(a -> a.getManageNodeId() != null)
                .collect(Collectors.groupingBy(a -> a.getRoleId(), Collectors.mapping(a -> a.getManageNodeId(), Collectors.toSet())));

        List<Long> roleIds = userRoles.stream().map(a -> a.getRoleId()).collect(Collectors.toList());
        RoleQueryParams queryParam = new RoleQueryParams();
        queryParam.setIds(roleIds);
        queryParam.setBizId(bizId);
        // Roles not found under bizId are left out, so links to another merchant's roles never
        // appear. The repeated ids in roleIds only repeat the filter value.
        Map<Long, Role> roleMap = roleMapper.queryList(queryParam).stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
        List<UserRoleRespDto> result = Lists.newArrayList();
        if (roleMap != null) {
            for (Map.Entry<Long, Role> entry : roleMap.entrySet()) {
                Role role = entry.getValue();
                if (role != null) {
                    UserRoleRespDto dto = new UserRoleRespDto();
                    dto.setRoleId(role.getId());
                    dto.setRoleName(role.getName());
                    // MapUtils.getObject returns null for a role with no node rows, so such a role
                    // gets a null id set and an empty node list.
                    Set<Long> manageNodeIdSet = (Set<Long>) MapUtils.getObject(roleNodeMap, role.getId());
                    List<Node> manageNodeList = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(manageNodeIdSet)) {
                        // Only the linked nodes are fetched here; descendants are expanded later,
                        // and only for the active role.
                        manageNodeList.addAll(ucOrgService.getNodeWithoutChildren(bizId, manageNodeIdSet));
                    }
                    dto.setManageNodeList(manageNodeList);
                    dto.setManageNodeIdSet(manageNodeIdSet);
                    result.add(dto);
                }
            }
        }
        return result;
    }


}
