/*
 * Sets up and later adjusts a business's menu permissions. initSystemBaseInfo copies the chosen
 * catalogue menus into business-menu rows, creates a system role, links the admin and system users
 * to it, grants it every chosen menu and then asks the setting service for default settings.
 * updateMenuCodes compares the requested codes with the business's current menu rows, inserts the
 * new ones, soft-deletes the dropped ones and applies both changes to the role returned by
 * selectInitialRoleId, creating a role first if none is found. Each public method runs in its own
 * transaction, and the private helpers only build rows and hand them to the mappers.
 */
package com.syrizo.wework.system.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.dal.permission.entity.BizMenu;
import com.syrizo.wework.dal.permission.entity.Menu;
import com.syrizo.wework.dal.permission.entity.Role;
import com.syrizo.wework.dal.permission.entity.RoleMenu;
import com.syrizo.wework.dal.permission.entity.UserRole;
import com.syrizo.wework.dal.permission.mapper.BizMenuMapper;
import com.syrizo.wework.dal.permission.mapper.MenuMapper;
import com.syrizo.wework.dal.permission.mapper.RoleMapper;
import com.syrizo.wework.dal.permission.mapper.RoleMenuMapper;
import com.syrizo.wework.dal.permission.mapper.UserRoleMapper;
import com.syrizo.wework.system.dto.InitSystemInfoReqDto;
import com.syrizo.wework.system.dto.UpdateBizMenuCodeDto;
import com.syrizo.wework.system.service.SettingService;
import com.syrizo.wework.system.service.WeworkSysService;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeworkSysServiceImp implements WeworkSysService {

    private static final Logger log = LoggerFactory.getLogger(WeworkSysServiceImp.class);

    @Autowired
    private MenuMapper menuMapper;
    @Autowired
    private BizMenuMapper bizMenuMapper;
    @Autowired
    private RoleMapper roleMapper;
    @Autowired
    private UserRoleMapper userRoleMapper;
    @Autowired
    private RoleMenuMapper roleMenuMapper;
    @Autowired
    private SettingService settingService;

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back too, so a failure in any
     * step, including default settings, undoes the menu, role and link rows already written.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void initSystemBaseInfo(InitSystemInfoReqDto reqDto) {
        log.info("initSystemBaseInfo,reqDto:{}", reqDto);
        //1.init sub-system menu
        if (CollectionUtils.isEmpty(reqDto.getMenuCodes())) {
            log.info("商户对应的菜单为空");
            return;
        }

        List<Menu> menus = menuMapper.selectByCodes(reqDto.getMenuCodes());
        if (CollectionUtils.isEmpty(menus)) {
            log.warn("根据菜单编码未查询到记录");
            return;
        }
        //全部选中的菜单
        Set<String> menuCodes = menus.stream().map(Menu::getCode).collect(Collectors.toSet());
        List<BizMenu> bizMenus = convert2BizMeuns(menus, reqDto.getBizId());
        bizMenuMapper.batchInsert(bizMenus);
        //2.init default contain all menu permission role
        Long roleId = initSystemRole(reqDto.getBizId());
        //3.assign the role to admin user and inner user
        initUserRole(roleId, reqDto);
        //4.bind role and menu
        initRoleMenu(roleId, reqDto.getBizId(), menuCodes);
        //5.init default setting
        settingService.initDefaultSetting(reqDto.getBizId());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateMenuCodes(UpdateBizMenuCodeDto reqDto) {
        Preconditions.checkArgument(Objects.nonNull(reqDto.getBizId()), "商户id不能为空");
        List<Menu> reqMenus = menuMapper.selectByCodes(reqDto.getMenuCodes());
        Set<String> reqMenuCodes = reqMenus.stream().map(Menu::getCode).collect(Collectors.toSet());
        List<BizMenu> bizMenus = bizMenuMapper.selectMenusByBizId(reqDto.getBizId());
        Set<String> menuCodes = bizMenus.stream().map(BizMenu::getCode).collect(Collectors.toSet());
        //新增和删除的菜单编码
        Set<String> addCodes = Sets.difference(reqMenuCodes, menuCodes);
        Set<String> delCodes = Sets.difference(menuCodes, reqMenuCodes);
        //新增的
        List<Menu> addMenus = reqMenus.stream().filter(m -> addCodes.contains(m.getCode())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(addMenus)) {
            List<BizMenu> addBizMenus = convert2BizMeuns(addMenus, reqDto.getBizId());
            bizMenuMapper.batchInsert(addBizMenus);
        }
        //删除的
        Set<Long> delBizMenuIds = bizMenus.stream().filter(m -> delCodes.contains(m.getCode())).map(BizMenu::getId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(delBizMenuIds)) {
            bizMenuMapper.batchUpdateDelStatus(delBizMenuIds, -1L);
        }
        //获取最初始的角色
        Long roleId = roleMapper.selectInitialRoleId(reqDto.getBizId());
        // By default the role gains only the newly added codes, since it already holds the rest.
        Set<String> roleMenuCodes = addCodes;
        if (Objects.isNull(roleId)) {
            //没有初始化角色信息时，新增一个最高管理员的角色
            roleId = initSystemRole(reqDto.getBizId());
            // A freshly created role has no menus, so it receives every requested code ({A, B} in
            // the example above), not just the added ones.
            roleMenuCodes = reqMenuCodes;
        }
        initRoleMenu(roleId, reqDto.getBizId(), roleMenuCodes);
        // Removed codes are soft-deleted from the role's menu links after the inserts.
        if (CollectionUtils.isNotEmpty(delCodes)) {
            roleMenuMapper.batchUpdateDelStatus(delCodes, roleId, -1L);
        }
    }

    /**
     * Builds one unsaved business-menu row per catalogue menu, copying code, parent code and name.
     * Every row starts with permission control 1, not deleted, and -1 as creator and updater.
     */
    private List<BizMenu> convert2BizMeuns(List<Menu> menus, Long bizId) {
        List<BizMenu> bizMenus = Lists.newArrayListWithExpectedSize(menus.size());
        for (Menu menu : menus) {
            BizMenu bizMenu = new BizMenu();
            bizMenus.add(bizMenu);
            bizMenu.setBizId(bizId);
            bizMenu.setCode(menu.getCode());
            bizMenu.setPermissionControl(NumberUtils.INTEGER_ONE);
            bizMenu.setCreateBy(NumberUtils.LONG_MINUS_ONE);
            bizMenu.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
            bizMenu.setCreateTime(new Date());
            bizMenu.setUpdateTime(new Date());
            bizMenu.setIsDeleted(NumberUtils.INTEGER_ZERO);
            bizMenu.setPCode(menu.getPCode());
            bizMenu.setName(menu.getName());
        }
        return bizMenus;
    }

    /**
     * Inserts a system role (isSystem 1) for the business. The returned id, which callers use for
     * user and menu links, is read from the entity after insertSelective.
     */
    private Long initSystemRole(Long bizId) {
        Role role = new Role();
        role.setBizId(bizId);
        role.setName("商户最高管理员");
        role.setRemark("");
        role.setIsSystem(NumberUtils.INTEGER_ONE);
        role.setCreateBy(NumberUtils.LONG_MINUS_ONE);
        role.setCreateTime(new Date());
        role.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        role.setUpdateTime(new Date());
        role.setIsDeleted(NumberUtils.INTEGER_ZERO);
        roleMapper.insertSelective(role);
        return role.getId();
    }

    private void initUserRole(Long roleId, InitSystemInfoReqDto reqDto) {
        //admin user relationship with role
        UserRole userRole = new UserRole();
        userRole.setUserId(reqDto.getAdminUserId());
        userRole.setRoleId(roleId);
        userRole.setBizId(reqDto.getBizId());
        userRole.setManageNodeId(reqDto.getOrgId());
        userRole.setCreateBy(NumberUtils.LONG_MINUS_ONE);
        userRole.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        userRole.setCreateTime(new Date());
        userRole.setUpdateTime(new Date());
        userRole.setIsDeleted(NumberUtils.INTEGER_ZERO);
        userRoleMapper.insert(userRole);

        //sys user relationship with role
        userRole.setId(null);
        userRole.setUserId(reqDto.getSysUserId());
        userRoleMapper.insert(userRole);
    }

    /**
     * Builds one role-menu link per code. An empty set builds nothing and skips the insert, which
     * happens in updateMenuCodes when no codes were added.
     */
    private void initRoleMenu(Long roleId, Long bizId, Set<String> menuCodes) {
        List<RoleMenu> roleMenus = Lists.newArrayListWithCapacity(menuCodes.size());
        for (String menuCode : menuCodes) {
            RoleMenu roleMenu = new RoleMenu();
            roleMenus.add(roleMenu);
            roleMenu.setRoleId(roleId);
            roleMenu.setMenuCode(menuCode);
            roleMenu.setBizId(bizId);
            roleMenu.setCreateBy(NumberUtils.LONG_MINUS_ONE);
            roleMenu.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
            roleMenu.setCreateTime(new Date());
            roleMenu.setUpdateTime(new Date());
            roleMenu.setIsDeleted(NumberUtils.INTEGER_ZERO);
        }
        if (CollectionUtils.isNotEmpty(roleMenus)) {
            roleMenuMapper.batchInsert(roleMenus);
        }
    }
}
