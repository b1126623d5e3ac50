CREATE TABLE IF NOT EXISTS welfare_project (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(255),
    festival VARCHAR(255),
    provideAddress VARCHAR(255),
    gift VARCHAR(255),
    flexible BOOLEAN NOT NULL DEFAULT FALSE,
    flexibleGifts VARCHAR(255),
    provideMode INT,
    signMode INT,
    provideTimeStart DATETIME,
    provideTimeEnd DATETIME
);
CREATE TABLE IF NOT EXISTS welfare_list (
    id VARCHAR(64) PRIMARY KEY,
    projectId VARCHAR(64),
    userId VARCHAR(64),
    welfareUnitId VARCHAR(64),
    isReceive BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS welfare_voucher (
    id VARCHAR(64) PRIMARY KEY,
    projectId VARCHAR(64),
    userId VARCHAR(64),
    donateUserId VARCHAR(64),
    origin INT,
    status INT,
    grantTime BIGINT,
    useTime BIGINT,
    issuedBy VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS welfare_member_apply_record (
    id VARCHAR(64) PRIMARY KEY,
    userId VARCHAR(64),
    applyTime DATETIME,
    stateId INT,
    schoolAuditId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS welfare_project_user_selection (
    id VARCHAR(64) PRIMARY KEY,
    welfareId VARCHAR(64),
    selectUserId VARCHAR(64),
    selectOptionId VARCHAR(64),
    userSign VARCHAR(255),
    receiveAddress VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS welfare_project_subject_option (
    id VARCHAR(64) PRIMARY KEY,
    optionName VARCHAR(255),
    optionSort INT
);
CREATE TABLE IF NOT EXISTS welfare_unit (
    id VARCHAR(64) PRIMARY KEY,
    welfareUnitCode VARCHAR(64),
    welfareUnitName VARCHAR(255),
    welfareUnitMode VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS member_change_record (
    id VARCHAR(64) PRIMARY KEY,
    recordMode INT,
    stateId INT
);
CREATE TABLE IF NOT EXISTS `user` (
    id VARCHAR(64) PRIMARY KEY,
    username VARCHAR(64),
    loginname VARCHAR(64),
    unitid VARCHAR(64),
    unitname VARCHAR(255),
    unitCode VARCHAR(64),
    unionid VARCHAR(64),
    unionname VARCHAR(255),
    welfareUnitId VARCHAR(64),
    campusId VARCHAR(64),
    personType VARCHAR(64),
    userState VARCHAR(64),
    sex VARCHAR(16),
    welfareMember INT NOT NULL DEFAULT 0,
    welfareMemberJoinTime DATETIME
);
CREATE TABLE IF NOT EXISTS sys_user (
    id VARCHAR(64) PRIMARY KEY,
    loginname VARCHAR(64),
    username VARCHAR(64),
    unitid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS sys_unit (
    id VARCHAR(64) PRIMARY KEY,
    welfareUnitId VARCHAR(64),
    unionid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS sys_menu (
    id VARCHAR(64) PRIMARY KEY,
    href VARCHAR(255),
    icon VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS sys_config (
    configKey VARCHAR(64) PRIMARY KEY,
    configValue VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS audit (
    id VARCHAR(64) PRIMARY KEY,
    auditPass BOOLEAN
);
INSERT IGNORE INTO sys_config (configKey, configValue) VALUES ('WelfareUnitMode', 'UNIT');
CREATE OR REPLACE VIEW view_welfare_list AS
SELECT
    u.id,
    wl.id listId,
    wl.projectId,
    wl.welfareUnitId,
    wl.isReceive,
    u.username,
    u.loginname,
    u.unitid,
    u.unionid,
    u.campusId,
    u.personType,
    u.userState,
    u.sex,
    u.unitCode
FROM
    welfare_list wl
    JOIN `user` u ON u.id = wl.userId;
