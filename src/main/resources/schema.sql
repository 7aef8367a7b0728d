CREATE TABLE IF NOT EXISTS link_op_log (
    id BIGINT NOT NULL AUTO_INCREMENT,
    request_id VARCHAR(64) NOT NULL,
    wework_id VARCHAR(64) NULL,
    cmd INT NULL DEFAULT 0,
    channel INT NULL DEFAULT 0,
    type INT NULL DEFAULT 0,
    fk_id BIGINT NULL,
    fk_str VARCHAR(128) NULL,
    request_body MEDIUMTEXT NULL,
    response_body MEDIUMTEXT NULL,
    status INT NULL DEFAULT 0,
    ack_status INT NULL DEFAULT 0,
    est_op_date DATETIME NULL,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_request_id (request_id),
    KEY idx_status_est_op_date (status, est_op_date),
    KEY idx_status_update_time (status, update_time),
    KEY idx_wework_cmd_est_op_date (wework_id, cmd, est_op_date),
    KEY idx_fk_id_type (fk_id, type)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '终端操作日志';

CREATE TABLE IF NOT EXISTS wework_device (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NULL,
    imei VARCHAR(64) NULL,
    token VARCHAR(128) NULL,
    model VARCHAR(64) NULL,
    os_version VARCHAR(64) NULL,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_imei (imei),
    UNIQUE KEY uk_token (token),
    KEY idx_wework_id (wework_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信终端';

CREATE TABLE IF NOT EXISTS setting (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    param_name VARCHAR(64) NOT NULL,
    param_value VARCHAR(2048) NULL,
    description VARCHAR(255) NULL,
    module VARCHAR(64) NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_param_name (biz_id, param_name)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '业务配置';

CREATE TABLE IF NOT EXISTS queue (
    id BIGINT NOT NULL AUTO_INCREMENT,
    m_type INT NULL DEFAULT 0,
    m_key VARCHAR(128) NULL,
    m_key2 VARCHAR(128) NULL,
    body MEDIUMTEXT NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_m_key_m_key2_m_type (m_key, m_key2, m_type)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '数据库队列';

CREATE TABLE IF NOT EXISTS operate_log (
    id BIGINT NOT NULL AUTO_INCREMENT,
    module VARCHAR(64) NULL,
    page VARCHAR(64) NULL,
    type TINYINT NULL,
    comment VARCHAR(512) NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_type_create_by_create_time (type, create_by, create_time)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户操作日志';

CREATE TABLE IF NOT EXISTS menu (
    id BIGINT NOT NULL AUTO_INCREMENT,
    code VARCHAR(64) NOT NULL,
    p_code VARCHAR(64) NULL,
    name VARCHAR(64) NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_code (code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '菜单字典';

CREATE TABLE IF NOT EXISTS biz_menu (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    code VARCHAR(64) NOT NULL,
    p_code VARCHAR(64) NULL,
    name VARCHAR(64) NULL,
    permission_control TINYINT NULL DEFAULT 1,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_biz_id_code (biz_id, code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '商户开通的菜单';

CREATE TABLE IF NOT EXISTS role (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    name VARCHAR(64) NULL,
    remark VARCHAR(255) NULL,
    is_system TINYINT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_biz_id_is_system (biz_id, is_system)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '角色';

CREATE TABLE IF NOT EXISTS role_menu (
    id BIGINT NOT NULL AUTO_INCREMENT,
    role_id BIGINT NOT NULL,
    menu_code VARCHAR(64) NOT NULL,
    biz_id BIGINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_role_id_menu_code (role_id, menu_code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '角色菜单';

CREATE TABLE IF NOT EXISTS user_role (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    biz_id BIGINT NULL,
    manage_node_id BIGINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id),
    KEY idx_biz_id_role_id_user_id (biz_id, role_id, user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '员工角色与管理部门';

CREATE TABLE IF NOT EXISTS material (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    title VARCHAR(255) NULL,
    type INT NULL,
    url VARCHAR(1024) NULL,
    content TEXT NULL,
    is_valid TINYINT NULL DEFAULT 1,
    source INT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_biz_id_corp_id (biz_id, corp_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '素材';

CREATE TABLE IF NOT EXISTS material_file (
    id BIGINT NOT NULL AUTO_INCREMENT,
    url VARCHAR(1024) NULL,
    url_md5 VARCHAR(32) NULL,
    transcode_url VARCHAR(1024) NULL,
    transcode_url_md5 VARCHAR(32) NULL,
    preview_url VARCHAR(1024) NULL,
    preview_url_md5 VARCHAR(32) NULL,
    duration BIGINT NULL,
    size INT NULL,
    digest VARCHAR(64) NULL,
    format VARCHAR(32) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_digest (digest),
    KEY idx_url_md5 (url_md5),
    KEY idx_transcode_url_md5 (transcode_url_md5)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '素材文件';

CREATE TABLE IF NOT EXISTS material_group (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64) NOT NULL,
    group_name VARCHAR(128) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_corp_id_group_name (biz_id, corp_id, group_name)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '素材分组';

CREATE TABLE IF NOT EXISTS material_group_relation (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    group_id BIGINT NOT NULL COMMENT '-1 未分组',
    material_id BIGINT NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_material_id (material_id),
    KEY idx_group_id (group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '素材所属分组';

CREATE TABLE IF NOT EXISTS material_sop (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    material_id BIGINT NOT NULL COMMENT 'SOP 素材',
    child_material_id BIGINT NOT NULL,
    seq INT NOT NULL DEFAULT 1,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_material_id (material_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = 'SOP 子素材';

CREATE TABLE IF NOT EXISTS wework_account (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    alias VARCHAR(128) NULL,
    corp_id VARCHAR(64) NULL,
    biz_id BIGINT NULL,
    user_id BIGINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_wework_id (wework_id),
    KEY idx_biz_id_corp_id (biz_id, corp_id),
    KEY idx_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信账号';

CREATE TABLE IF NOT EXISTS wework_contact (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    alias VARCHAR(128) NULL,
    remark VARCHAR(255) NULL,
    sex TINYINT NULL,
    union_id VARCHAR(128) NULL,
    mobile VARCHAR(64) NULL,
    owner_corp_id VARCHAR(64) NULL,
    corp_name VARCHAR(255) NULL,
    external_flag TINYINT NULL,
    is_zombie_fans TINYINT NOT NULL DEFAULT 0,
    become_friend_time DATETIME NULL,
    become_zombie_fans_time DATETIME NULL,
    corp_id VARCHAR(64) NULL,
    biz_id BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_wework_id_contact_id (wework_id, contact_id),
    KEY idx_contact_id (contact_id),
    KEY idx_biz_id_corp_id (biz_id, corp_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信号的联系人';

CREATE TABLE IF NOT EXISTS wework_label_group (
    id BIGINT NOT NULL AUTO_INCREMENT,
    group_id VARCHAR(64) NOT NULL,
    title VARCHAR(255) NULL,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_corp_id_group_id (biz_id, corp_id, group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信标签组';

CREATE TABLE IF NOT EXISTS wework_label (
    id BIGINT NOT NULL AUTO_INCREMENT,
    label_id VARCHAR(64) NOT NULL,
    tag_name VARCHAR(255) NULL,
    group_id VARCHAR(64) NULL,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_corp_id_label_id (biz_id, corp_id, label_id),
    KEY idx_biz_id_group_id (biz_id, group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信标签';

CREATE TABLE IF NOT EXISTS wework_chat_room (
    id BIGINT NOT NULL AUTO_INCREMENT,
    chat_room_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    owner VARCHAR(64) NULL,
    member_count INT NULL DEFAULT 0,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_chat_room_id (chat_room_id),
    KEY idx_biz_id_corp_id (biz_id, corp_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群（最新信息）';

CREATE TABLE IF NOT EXISTS wework_report_chat_room (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NOT NULL,
    chat_room_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    notice TEXT NULL,
    owner VARCHAR(64) NULL,
    qrcode VARCHAR(1024) NULL,
    qrcode_update_time DATETIME NULL,
    group_validation TINYINT NULL,
    member_count INT NULL DEFAULT 0,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_wework_id_chat_room_id (wework_id, chat_room_id),
    KEY idx_chat_room_id_biz_id (chat_room_id, biz_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业微信号上报的群';

CREATE TABLE IF NOT EXISTS uc_user (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    node_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    name VARCHAR(64) NOT NULL,
    nickname VARCHAR(64) NULL,
    password_hash CHAR(64) NULL,
    status TINYINT NOT NULL DEFAULT 1,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_name (name),
    KEY idx_biz_id (biz_id),
    KEY idx_node_id (node_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户中心替身 用户, name 即登录名';

CREATE TABLE IF NOT EXISTS uc_org_node (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    pid BIGINT NULL,
    name VARCHAR(64) NULL,
    PRIMARY KEY (id),
    KEY idx_biz_id (biz_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户中心替身 组织节点, 根节点 pid 为空';

CREATE TABLE IF NOT EXISTS uc_business (
    biz_id BIGINT NOT NULL,
    name VARCHAR(128) NULL,
    product_type INT NOT NULL DEFAULT 1,
    status INT NOT NULL DEFAULT 1,
    wework_bind_quota INT NOT NULL DEFAULT 0,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (biz_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '用户中心替身 商户, status 1 可用';

-- 个人微信号: 企微号绑定的 与 联系人的 (已有库上补列)
ALTER TABLE wework_account ADD COLUMN IF NOT EXISTS wechat_id VARCHAR(64) NULL;
ALTER TABLE wework_contact ADD COLUMN IF NOT EXISTS wechat_id VARCHAR(64) NULL;

CREATE TABLE IF NOT EXISTS logic_auto_accept_friend_log (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    wework_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    contact_corp_id VARCHAR(64) NULL,
    contact_corp_name VARCHAR(255) NULL,
    content VARCHAR(1024) NULL,
    add_type INT NULL,
    add_source VARCHAR(255) NULL,
    receive_time DATETIME NULL,
    receive_request_id VARCHAR(64) NULL,
    accept_time DATETIME NULL,
    accept_request_id VARCHAR(64) NULL,
    is_friend TINYINT NOT NULL DEFAULT 0,
    success_time DATETIME NULL,
    error_code INT NULL,
    error_msg VARCHAR(1024) NULL,
    retry_count INT NOT NULL DEFAULT 0,
    retry_user_id BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_wework_id_contact_id (wework_id, contact_id),
    KEY idx_biz_id_corp_id (biz_id, corp_id),
    KEY idx_accept_request_id (accept_request_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '自动通过好友记录';

CREATE TABLE IF NOT EXISTS app_issue (
    id BIGINT NOT NULL AUTO_INCREMENT,
    app_id VARCHAR(16) NOT NULL,
    app_name VARCHAR(128) NULL,
    version VARCHAR(32) NOT NULL,
    download_url VARCHAR(1024) NULL,
    size DOUBLE NULL,
    md5 VARCHAR(64) NULL,
    description VARCHAR(1024) NULL,
    abandoned TINYINT NOT NULL DEFAULT 0,
    force_update TINYINT NOT NULL DEFAULT 0,
    create_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_by BIGINT NULL,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_app_id_version (app_id, version)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '应用发版记录, app_id 1001 APK, 1002 插件';

CREATE TABLE IF NOT EXISTS app_version_support (
    id BIGINT NOT NULL AUTO_INCREMENT,
    app_id VARCHAR(16) NOT NULL,
    plugin_version VARCHAR(32) NOT NULL,
    apk_version VARCHAR(32) NOT NULL,
    PRIMARY KEY (id),
    KEY idx_app_id_plugin_version (app_id, plugin_version),
    KEY idx_apk_version (apk_version)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '插件版本支持的 APK 版本';

CREATE TABLE IF NOT EXISTS app_encryption_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    version VARCHAR(64) NOT NULL,
    config TEXT NULL,
    PRIMARY KEY (id),
    KEY idx_version (version)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '应用加密配置, 按版本号';
CREATE TABLE IF NOT EXISTS wework_alias_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NOT NULL,
    alias VARCHAR(128) NULL,
    nickname VARCHAR(255) NULL,
    avatar VARCHAR(1024) NULL,
    province VARCHAR(64) NULL,
    city VARCHAR(64) NULL,
    sex TINYINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_wework_id (wework_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群成员资料';

CREATE TABLE IF NOT EXISTS wework_chat_room_relation (
    id BIGINT NOT NULL AUTO_INCREMENT,
    chat_room_id VARCHAR(64) NOT NULL,
    member_id VARCHAR(64) NULL,
    member_remark VARCHAR(255) NULL,
    role TINYINT NOT NULL DEFAULT 0 COMMENT '0 普通成员, 1 管理员, 2 群主',
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_chat_room_id_member_id (chat_room_id, member_id),
    KEY idx_member_id (member_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群与成员关系';

CREATE TABLE IF NOT EXISTS wework_contact_label_relation (
    id BIGINT NOT NULL AUTO_INCREMENT,
    wework_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    label_id VARCHAR(64) NOT NULL,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_wework_id_contact_id_label_id (wework_id, contact_id, label_id),
    KEY idx_contact_id (contact_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企微号给联系人打的标签';

CREATE TABLE IF NOT EXISTS marketing_plan (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    name VARCHAR(255) NULL,
    code VARCHAR(64) NULL,
    type INT NULL,
    is_enabled TINYINT NOT NULL DEFAULT 1,
    is_draft TINYINT NOT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_biz_id (biz_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划';

CREATE TABLE IF NOT EXISTS marketing_plan_group (
    id BIGINT NOT NULL AUTO_INCREMENT,
    plan_id BIGINT NOT NULL,
    name VARCHAR(255) NULL,
    biz_id BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id (plan_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划组';

CREATE TABLE IF NOT EXISTS market_chat_room (
    id BIGINT NOT NULL AUTO_INCREMENT,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NULL,
    chat_room_id VARCHAR(64) NOT NULL,
    wework_id VARCHAR(64) NULL,
    status INT NULL,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_chat_room_id (chat_room_id),
    KEY idx_plan_id_plan_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划的群';

CREATE TABLE IF NOT EXISTS marketing_plan_group_wework_id (
    id BIGINT NOT NULL AUTO_INCREMENT,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NULL,
    wework_id VARCHAR(64) NOT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_wework_id (wework_id),
    KEY idx_plan_id_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划组使用的企微号';

-- auto replies, also written by the marketing plans keyed by plan_id
CREATE TABLE IF NOT EXISTS logic_auto_reply (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_type INT NOT NULL COMMENT '1 加好友, 2 入群',
    is_enabled TINYINT NOT NULL DEFAULT 1,
    message TEXT NULL,
    digest VARCHAR(64) NULL,
    plan_type INT NULL,
    plan_id BIGINT NULL,
    plan_group_id BIGINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_biz_id_corp_id (biz_id, corp_id),
    KEY idx_plan_id_plan_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '自动回复';

CREATE TABLE IF NOT EXISTS logic_add_friend_reply_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_id BIGINT NOT NULL,
    delay_on_accept_friend INT NULL,
    is_enable_first_msg_reply TINYINT NULL,
    delay_on_first_msg INT NULL,
    is_enable_first_msg_label TINYINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_reply_id (reply_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '加好友欢迎语配置';

CREATE TABLE IF NOT EXISTS logic_add_friend_reply_label (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_id BIGINT NOT NULL,
    config_id BIGINT NULL,
    label_id VARCHAR(64) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_reply_id_config_id (reply_id, config_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '加好友欢迎语标签';

CREATE TABLE IF NOT EXISTS logic_reply_wework_id (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_id BIGINT NOT NULL,
    wework_id VARCHAR(64) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_wework_id (wework_id),
    KEY idx_reply_id (reply_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '加好友欢迎语与企微号关系';

CREATE TABLE IF NOT EXISTS logic_join_group_reply_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_id BIGINT NOT NULL,
    time_interval_min INT NULL,
    time_interval_max INT NULL,
    member_interval INT NULL,
    is_at_member TINYINT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_reply_id (reply_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '入群欢迎语配置';

CREATE TABLE IF NOT EXISTS logic_reply_chat_room_id (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    reply_id BIGINT NOT NULL,
    wework_id VARCHAR(64) NULL,
    chat_room_id VARCHAR(64) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_chat_room_id (chat_room_id),
    KEY idx_reply_id (reply_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '入群欢迎语与群关系';

CREATE TABLE IF NOT EXISTS logic_auto_accept_friend (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    wework_id VARCHAR(64) NOT NULL,
    is_enabled TINYINT NOT NULL DEFAULT 1,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_corp_id_wework_id (biz_id, corp_id, wework_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企微号的自动通过好友开关';

CREATE TABLE IF NOT EXISTS logic_auto_remark (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    wework_id VARCHAR(64) NOT NULL,
    is_enabled TINYINT NULL COMMENT '空为未设置',
    format VARCHAR(255) NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_biz_id_corp_id_wework_id (biz_id, corp_id, wework_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '新好友自动备注';

CREATE TABLE IF NOT EXISTS statistic_add_friend_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    add_friend_time DATETIME NULL,
    customer_id BIGINT NULL,
    from_id VARCHAR(64) NULL,
    to_id VARCHAR(64) NULL,
    message VARCHAR(1024) NULL,
    request_id VARCHAR(128) NULL,
    type INT NULL COMMENT '1 主动, 2 被动',
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    UNIQUE KEY uk_request_id (request_id),
    KEY idx_from_id (from_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '加好友统计记录';

CREATE TABLE IF NOT EXISTS wework_corporation (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64) NOT NULL,
    corp_name VARCHAR(255) NULL,
    corp_simple_name VARCHAR(128) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    UNIQUE KEY uk_biz_id_corp_id (biz_id, corp_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '企业';

CREATE TABLE IF NOT EXISTS message_group_send_task (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    code VARCHAR(64) NULL,
    name VARCHAR(255) NULL,
    fk_task_id BIGINT NULL COMMENT '关联的营销计划, 自建为 0',
    fk_type INT NULL COMMENT '0 自建, 1 员工活码, 2 群活码',
    params_json MEDIUMTEXT NULL,
    send_status INT NOT NULL DEFAULT 0,
    task_status INT NOT NULL DEFAULT 0 COMMENT '0 正常, 1 禁用',
    send_type INT NULL COMMENT '0 即时, 1 条件',
    duration INT NULL COMMENT '预计耗时(秒)',
    arrive_num INT NOT NULL DEFAULT 0,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_biz_id (biz_id),
    KEY idx_fk_task_id (fk_task_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群发任务';

CREATE TABLE IF NOT EXISTS message_group_send_subtask (
    id BIGINT NOT NULL AUTO_INCREMENT,
    task_id BIGINT NOT NULL,
    content MEDIUMTEXT NULL,
    content_type INT NULL COMMENT '0 客户, 1 群',
    corp_id VARCHAR(64) NULL,
    `condition` TEXT NULL,
    people_count_trigger INT NULL,
    receive_count INT NULL,
    subtask_order INT NULL,
    send_time DATETIME NULL,
    send_status INT NOT NULL DEFAULT 0,
    deadline DATETIME NULL,
    final_trigger INT NOT NULL DEFAULT 0,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_task_id (task_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群发子任务';

CREATE TABLE IF NOT EXISTS message_group_send_detail (
    id BIGINT NOT NULL AUTO_INCREMENT,
    subtask_id BIGINT NOT NULL,
    send_wework_id VARCHAR(64) NULL,
    receive_id VARCHAR(64) NULL,
    receive_type INT NULL COMMENT '0 客户, 1 群',
    send_time DATETIME NULL,
    status INT NOT NULL DEFAULT 0 COMMENT '-1 待触发, 0 待发送, 1 发送中, 2 已发送, 3 失败',
    remark VARCHAR(512) NULL,
    request_id VARCHAR(64) NULL,
    send_complete_time DATETIME NULL,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_subtask_id (subtask_id),
    KEY idx_status_send_time (status, send_time),
    KEY idx_request_id (request_id),
    KEY idx_receive_id (receive_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群发明细';

CREATE TABLE IF NOT EXISTS market_wework_contact (
    id BIGINT NOT NULL AUTO_INCREMENT,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NULL,
    wework_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id_plan_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划加的好友';

-- marketing plans and live-code rooms; columns added to existing tables
ALTER TABLE marketing_plan ADD COLUMN IF NOT EXISTS background_img VARCHAR(1024) NULL,
    ADD COLUMN IF NOT EXISTS template_type INT NULL,
    ADD COLUMN IF NOT EXISTS init_numbers INT NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS welcome_type INT NULL COMMENT '欢迎语: 1 启用',
    ADD COLUMN IF NOT EXISTS remark_type INT NULL COMMENT '加好友备注: 1 启用',
    ADD COLUMN IF NOT EXISTS group_number_limit INT NULL,
    ADD COLUMN IF NOT EXISTS group_number_percent INT NULL;
ALTER TABLE marketing_plan_group ADD COLUMN IF NOT EXISTS corp_id VARCHAR(64) NULL,
    ADD COLUMN IF NOT EXISTS create_by BIGINT NULL,
    ADD COLUMN IF NOT EXISTS update_by BIGINT NULL;
ALTER TABLE marketing_plan_group_wework_id CHANGE COLUMN IF EXISTS group_id plan_group_id BIGINT NULL;
ALTER TABLE marketing_plan_group_wework_id ADD COLUMN IF NOT EXISTS biz_id BIGINT NULL,
    ADD COLUMN IF NOT EXISTS corp_id VARCHAR(64) NULL,
    ADD COLUMN IF NOT EXISTS create_by BIGINT NULL,
    ADD COLUMN IF NOT EXISTS update_by BIGINT NULL;
ALTER TABLE market_chat_room ADD COLUMN IF NOT EXISTS plan_type INT NULL,
    ADD COLUMN IF NOT EXISTS nickname VARCHAR(255) NULL,
    ADD COLUMN IF NOT EXISTS type INT NULL COMMENT '1 手动选择, 2 自动创建',
    ADD COLUMN IF NOT EXISTS reason VARCHAR(512) NULL,
    ADD COLUMN IF NOT EXISTS create_by BIGINT NULL,
    ADD COLUMN IF NOT EXISTS update_by BIGINT NULL;
ALTER TABLE market_wework_contact ADD COLUMN IF NOT EXISTS status INT NOT NULL DEFAULT 1 COMMENT '1 未通过, 2 已通过',
    ADD COLUMN IF NOT EXISTS apply_request_id VARCHAR(64) NULL,
    ADD COLUMN IF NOT EXISTS success_time DATETIME NULL;
-- 企微号的个人二维码（设备上报）
ALTER TABLE wework_account ADD COLUMN IF NOT EXISTS qrcode VARCHAR(1024) NULL;

CREATE TABLE IF NOT EXISTS marketing_plan_draft (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    plan_id BIGINT NOT NULL,
    params_json MEDIUMTEXT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id (plan_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划草稿';

CREATE TABLE IF NOT EXISTS marketing_plan_group_label (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NOT NULL,
    label_id VARCHAR(64) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id_plan_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划组的标签';

CREATE TABLE IF NOT EXISTS marketing_plan_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NOT NULL,
    config_type INT NOT NULL COMMENT '1 选群建群, 2 加好友备注',
    config_json TEXT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id_plan_group_id (plan_id, plan_group_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '营销计划组的配置';

CREATE TABLE IF NOT EXISTS market_create_room_log (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    plan_id BIGINT NULL,
    plan_type INT NULL,
    plan_group_id BIGINT NULL,
    wework_id VARCHAR(64) NULL,
    nickname VARCHAR(255) NULL,
    request_id VARCHAR(64) NULL,
    chat_room_id VARCHAR(64) NULL,
    status INT NULL COMMENT '0 等待, 1 成功, 2 失败',
    error_code INT NULL,
    error_msg VARCHAR(1024) NULL,
    nickname_status INT NULL,
    qrcode_status INT NULL,
    rule_left_count INT NULL,
    today_create_count INT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (id),
    KEY idx_request_id (request_id),
    KEY idx_plan_group_id_status (plan_group_id, status)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '活码自动建群记录';

CREATE TABLE IF NOT EXISTS market_chat_room_member (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    plan_id BIGINT NOT NULL,
    plan_group_id BIGINT NULL,
    chat_room_id VARCHAR(64) NOT NULL,
    member_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(255) NULL,
    join_chat_room_type INT NULL COMMENT '1 邀请, 2 链接, 3 扫码',
    status INT NOT NULL DEFAULT 0 COMMENT '0 在群, 1 已退群',
    quit_chat_room_type INT NULL COMMENT '1 自己退群, 2 被移出',
    quit_chat_room_time DATETIME NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP COMMENT '入群时间',
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_plan_id_chat_room_id (plan_id, chat_room_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '经活码入群的成员';

CREATE TABLE IF NOT EXISTS wework_chat_room_label_relation (
    id BIGINT NOT NULL AUTO_INCREMENT,
    biz_id BIGINT NULL,
    corp_id VARCHAR(64) NULL,
    chat_room_id VARCHAR(64) NOT NULL,
    label_id VARCHAR(64) NOT NULL,
    create_by BIGINT NULL,
    update_by BIGINT NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    is_deleted TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_chat_room_id (chat_room_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '群的标签';
