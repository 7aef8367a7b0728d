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
