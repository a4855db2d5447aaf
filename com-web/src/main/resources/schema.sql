-- The tables and sequences that the SQL of com-web and com-core names, for H2 in Oracle mode,
-- with a few sample rows. It can run again on the same database (the H2 URL's INIT runs it on
-- every connection): CREATE ... IF NOT EXISTS, and MERGE for the rows.

-- Log.load calls TIMESTAMP('yyyyMMddHHmmss')
CREATE ALIAS IF NOT EXISTS TIMESTAMP AS 'java.sql.Timestamp timestamp(String s) throws Exception {
    return new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime()); }';

-- TestCommand
CREATE TABLE IF NOT EXISTS testtable(fieldA VARCHAR2(20) PRIMARY KEY, fieldB VARCHAR2(60));

-- auth DAOs and LoginCmd; user_id, depart and leader stay out of "insert into auth_user values(?,?,?)"
CREATE TABLE IF NOT EXISTS auth_user(login VARCHAR2(30) PRIMARY KEY, fst_name VARCHAR2(30), last_name VARCHAR2(30),
    user_id VARCHAR2(30) INVISIBLE, depart VARCHAR2(30) INVISIBLE, leader VARCHAR2(30) INVISIBLE);
CREATE TABLE IF NOT EXISTS auth_postn(postn_id VARCHAR2(30) PRIMARY KEY, postn_name VARCHAR2(60), parent_postn_id VARCHAR2(30));
CREATE TABLE IF NOT EXISTS auth_user_relate_postn(login VARCHAR2(30), postn_id VARCHAR2(30), is_main NUMBER(1), PRIMARY KEY(login, postn_id));
CREATE TABLE IF NOT EXISTS auth_postn_relate_div(postn_id VARCHAR2(30) PRIMARY KEY, div_id VARCHAR2(30), div_name VARCHAR2(60), bureau_name VARCHAR2(60));
CREATE TABLE IF NOT EXISTS auth_func(func_id VARCHAR2(60) PRIMARY KEY, func_name VARCHAR2(60));
CREATE TABLE IF NOT EXISTS auth_resp(resp_id VARCHAR2(30) PRIMARY KEY, resp_name VARCHAR2(60));
CREATE TABLE IF NOT EXISTS auth_user_relate_resp(login VARCHAR2(30), resp_id VARCHAR2(30), PRIMARY KEY(login, resp_id));
CREATE TABLE IF NOT EXISTS auth_func_relate_resp(func_id VARCHAR2(60), resp_id VARCHAR2(30), PRIMARY KEY(func_id, resp_id));

-- member.User, UserWebPrincipal, WASAuthenticator, RequestContext.systemAudit
CREATE TABLE IF NOT EXISTS OA_DEPARTMENT(department_id NUMBER(10) PRIMARY KEY, department_name VARCHAR2(60));
CREATE TABLE IF NOT EXISTS OA_USER(user_id NUMBER(10) PRIMARY KEY, user_name VARCHAR2(60), user_mobile VARCHAR2(20),
    user_phone VARCHAR2(20), user_department NUMBER(10), user_email VARCHAR2(60), loginid VARCHAR2(30) UNIQUE,
    status NUMBER(2), gender NUMBER(2), positionid NUMBER(10), user_work_id VARCHAR2(20), newpassword VARCHAR2(60));
CREATE TABLE IF NOT EXISTS OA_PRIVILEGE(privilege_id NUMBER(10) PRIMARY KEY, privilege_name VARCHAR2(60));
CREATE TABLE IF NOT EXISTS OA_ROLE_PRIVILEGE_RELATION(id NUMBER(10), privilege_id NUMBER(10), PRIMARY KEY(id, privilege_id));
CREATE TABLE IF NOT EXISTS OA_USER_ROLE_RELATION(user_id NUMBER(10), id NUMBER(10), PRIMARY KEY(user_id, id));
CREATE TABLE IF NOT EXISTS OA_LOG(log_id NUMBER(12) PRIMARY KEY, log_level NUMBER(4), log_module NUMBER(4), log_time DATE,
    log_description VARCHAR2(255), log_user VARCHAR2(60), log_operation VARCHAR2(60), log_result VARCHAR2(60),
    log_workid VARCHAR2(20), log_department NUMBER(10));
CREATE SEQUENCE IF NOT EXISTS sq_log;
CREATE SYNONYM IF NOT EXISTS HRUSER FOR OA_USER;
CREATE SEQUENCE IF NOT EXISTS seq_OA_USER START WITH 100;

-- rights catalogue: UserRight, UserRightGroup, UserRightManager, UserManagement
CREATE TABLE IF NOT EXISTS S_PRINCIPAL(funcid NUMBER(12) PRIMARY KEY, name VARCHAR2(60), description VARCHAR2(255), isfolder NUMBER(1));
CREATE SEQUENCE IF NOT EXISTS seq_S_PRINCIPAL START WITH 100;
CREATE TABLE IF NOT EXISTS S_PRINCIPALGROUP(funcid NUMBER(12), subfunc NUMBER(12), PRIMARY KEY(funcid, subfunc));
CREATE TABLE IF NOT EXISTS S_USERPRINCIPAL(userid VARCHAR2(30), funcid NUMBER(12), PRIMARY KEY(userid, funcid));
CREATE VIEW IF NOT EXISTS S_USER AS SELECT loginid, user_name name FROM OA_USER;

-- LogManager, Log, Module, KeyContainer
CREATE TABLE IF NOT EXISTS S_TCMM_MODULE(module_id VARCHAR2(4) PRIMARY KEY, module_name VARCHAR2(60), need_log NUMBER(1));
CREATE TABLE IF NOT EXISTS S_TCMM_LOG(logid NUMBER(12) PRIMARY KEY, moduleid VARCHAR2(4), typeid NUMBER(4), typename VARCHAR2(30),
    userid NUMBER(12), logtime TIMESTAMP, operation VARCHAR2(20), description VARCHAR2(60), result VARCHAR2(20),
    remark1 VARCHAR2(60), remark2 VARCHAR2(60));
CREATE SEQUENCE IF NOT EXISTS seq_S_TCMM_LOG;
CREATE TABLE IF NOT EXISTS SEQUENCE(domain VARCHAR2(30) PRIMARY KEY, sequenceno NUMBER(12));

-- message gateway: MsgReceiver
CREATE TABLE IF NOT EXISTS INT_QMSG_LOG(seq_id NUMBER(12) PRIMARY KEY, message_id VARCHAR2(100), status_id NUMBER(2),
    create_time DATE, last_update DATE, interface_name VARCHAR2(100), comments VARCHAR2(255));
CREATE TABLE IF NOT EXISTS INT_QMSG_MEMO(message_id VARCHAR2(100), msg_memo BLOB, create_time DATE);
CREATE SEQUENCE IF NOT EXISTS INT_LOG_SEQ;

-- sample rows
MERGE INTO testtable KEY(fieldA) VALUES('1', 'first row'), ('2', 'second row'), ('3', 'third row');

-- ALICE (position P1) has F_TEST through responsibility R1; BOB (position P2) has only F_VIEW
MERGE INTO auth_user(login, fst_name, last_name, user_id, depart, leader) KEY(login)
    VALUES('ALICE', 'Alice', 'Wang', 'U1', 'D1', NULL), ('BOB', 'Bob', 'Li', 'U2', 'D1', 'U1');
MERGE INTO auth_postn KEY(postn_id) VALUES('P1', 'Manager', NULL), ('P2', 'Clerk', 'P1'), ('P3', 'Teller', 'P1');
MERGE INTO auth_user_relate_postn KEY(login, postn_id) VALUES('ALICE', 'P1', 1), ('BOB', 'P2', 1);
MERGE INTO auth_postn_relate_div KEY(postn_id) VALUES('P1', 'D1', 'Head office', 'City bureau'),
    ('P2', 'D1', 'Head office', 'City bureau'), ('P3', 'D2', 'Branch', 'City bureau');
MERGE INTO auth_func KEY(func_id) VALUES('F_TEST', 'Query test rows'), ('F_VIEW', 'View');
MERGE INTO auth_resp KEY(resp_id) VALUES('R1', 'Manager'), ('R2', 'Clerk');
MERGE INTO auth_user_relate_resp KEY(login, resp_id) VALUES('ALICE', 'R1'), ('BOB', 'R2');
MERGE INTO auth_func_relate_resp KEY(func_id, resp_id) VALUES('F_TEST', 'R1'), ('F_VIEW', 'R1'), ('F_VIEW', 'R2');

-- admin (status 0, may log in) and frozen (status 2), both with role 1
MERGE INTO OA_DEPARTMENT KEY(department_id) VALUES(1, 'Head office'), (2, 'Branch');
MERGE INTO OA_USER KEY(user_id) VALUES(1, 'Admin', '13800000001', '021-1234567', 1, 'admin@mail.example', 'admin', 0, 0, 1, 'W001', 'admin'),
    (2, 'Frozen', '13800000002', '021-7654321', 2, 'frozen@mail.example', 'frozen', 2, 1, 2, 'W002', 'frozen');
MERGE INTO OA_PRIVILEGE KEY(privilege_id) VALUES(1, 'F_TEST'), (2, 'USER_ADMIN');
MERGE INTO OA_ROLE_PRIVILEGE_RELATION KEY(id, privilege_id) VALUES(1, 1), (1, 2);
MERGE INTO OA_USER_ROLE_RELATION KEY(user_id, id) VALUES(1, 1), (2, 1);

-- rights tree: root -1 holds folder 1, which holds right 2
MERGE INTO S_PRINCIPAL KEY(funcid) VALUES(-1, 'root', 'All rights', 1), (1, 'query', 'Queries', 1), (2, 'F_TEST', 'Query test rows', 0);
MERGE INTO S_PRINCIPALGROUP KEY(funcid, subfunc) VALUES(-1, 1), (1, 2);
MERGE INTO S_USERPRINCIPAL KEY(userid, funcid) VALUES('admin', 2);

MERGE INTO S_TCMM_MODULE KEY(module_id) VALUES('M01', 'login', 1), ('M02', 'query', 0);
INSERT INTO SEQUENCE SELECT 'S_TCMM_LOG', 100 FROM dual WHERE NOT EXISTS(SELECT 1 FROM SEQUENCE WHERE domain = 'S_TCMM_LOG');
