-- Database `dalvilor`: the tables the program reads and writes.
--
-- Load:   mariadb dalvilor < schema.sql   (then data.sql)
-- The file can be loaded again: every table is made only when it is missing.
--
-- The server the program talks to needs:
--   sql_mode = 'NO_ENGINE_SUBSTITUTION'  (no STRICT_*: the program writes "" into INT
--                                         columns; no ONLY_FULL_GROUP_BY: it groups loosely)
--   lower_case_table_names = 0           (table names are case-sensitive: evalListStorage)
--   a case-insensitive collation          (StatusView orders 'dprot' before 'WCFIELDS')
--
-- Conventions of the program:
--   dates        CHAR(8) yyyyMMdd, compared unquoted (datum=20250105)
--   times        INT, minutes of the day (510 = 08:30) or of a balance
--   person ids   CHAR(9): persstam.filenr = persid = cardnr = maid
--   flags        CHAR(1), 'T'/'F' or '1'/'0' as the code tests them
--
-- Tables made per month or per year (bkYYYYMM, ctYYYYMM, cddYYYYMM, cttmpYYYYMM,
-- chmsgYYYY) are in period-tables.sql. books<persid> is made by the program itself.

SET sql_mode = 'NO_ENGINE_SUBSTITUTION';

-- ---------------------------------------------------------------------------
-- Employees and logins
-- ---------------------------------------------------------------------------

-- Employee master data. filenr is the person id used everywhere else.
-- Joined with vacation (persid=filenr): it must hold no column named persid,
-- year or r_*.
CREATE TABLE IF NOT EXISTS persstam (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  filenr      CHAR(9)      NOT NULL DEFAULT '',
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  email       VARCHAR(100) NOT NULL DEFAULT '',
  telephon    VARCHAR(30)  NOT NULL DEFAULT '',
  dptmt       INT          NOT NULL DEFAULT 0,     -- deps.code
  time1       INT          NOT NULL DEFAULT 0,     -- departm.code (time group)
  cost        VARCHAR(7)   NOT NULL DEFAULT '',    -- cost.code
  disabled    CHAR(1)      NOT NULL DEFAULT 'F',   -- 'F' = active
  injob       CHAR(1)      NOT NULL DEFAULT 'F',   -- 'T' = takes part in projects
  anz_filter  TEXT         NULL     DEFAULT NULL,  -- employee filter, ids "12,15"
  offline     CHAR(1)      NOT NULL DEFAULT '0',   -- terminal rights (cookie timezone)
  emd         CHAR(1)      NOT NULL DEFAULT '0',   -- '1' = may edit own data
  eod         CHAR(1)      NOT NULL DEFAULT '0',   -- '1' = may edit others' data
  hct         TINYINT      NOT NULL DEFAULT 0,     -- vacation year: 0 calendar, 1 birthday, 2 entry
  birthday    CHAR(8)      NOT NULL DEFAULT '',
  entry       CHAR(8)      NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  UNIQUE KEY persstam_filenr (filenr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Logins. password holds the PASSWORD() hash. language: '0' = column text,
-- '-1' = system language (generaloptions Language), N = column langN.
CREATE TABLE IF NOT EXISTS password (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  user        VARCHAR(50)  NOT NULL DEFAULT '',
  password    VARCHAR(64)  NOT NULL DEFAULT '',
  sgroup      VARCHAR(10)  NOT NULL DEFAULT '1',   -- '0' = administrator
  persid      CHAR(9)      NOT NULL DEFAULT '',    -- persstam.filenr
  level       INT          NOT NULL DEFAULT 0,
  leveltype   VARCHAR(10)  NOT NULL DEFAULT '',
  directstore CHAR(1)      NOT NULL DEFAULT '',
  lang        VARCHAR(10)  NOT NULL DEFAULT '',
  enabled     CHAR(1)      NOT NULL DEFAULT 'T',
  sdescribe   VARCHAR(100) NOT NULL DEFAULT '',
  reception   VARCHAR(10)  NOT NULL DEFAULT '0',   -- rights mask, '1' = reception
  access      VARCHAR(50)  NOT NULL DEFAULT '',
  language    VARCHAR(5)   NOT NULL DEFAULT '-1',
  emd         CHAR(1)      NOT NULL DEFAULT '0',
  eod         CHAR(1)      NOT NULL DEFAULT '0',
  PRIMARY KEY (rec_num),
  UNIQUE KEY password_user (user),
  KEY password_persid (persid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Active logins (SessionManager), one row per browser login. secs = last sign of life, Unix seconds.
CREATE TABLE IF NOT EXISTS ipsave (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  sid         VARCHAR(64)  NOT NULL DEFAULT '',
  user        VARCHAR(50)  NOT NULL DEFAULT '',
  ip          VARCHAR(45)  NOT NULL DEFAULT '',
  secs        BIGINT       NOT NULL DEFAULT 0,
  ed          VARCHAR(5)   NOT NULL DEFAULT '0',
  PRIMARY KEY (rec_num),
  KEY ipsave_sid (sid),
  KEY ipsave_user (user)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Organisation
-- ---------------------------------------------------------------------------

-- Departments (persstam.dptmt).
CREATE TABLE IF NOT EXISTS deps (
  code        INT          NOT NULL DEFAULT 0,
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Time groups (persstam.time1); holgroup selects the holiday rows (holiday.code).
CREATE TABLE IF NOT EXISTS departm (
  code        INT          NOT NULL DEFAULT 0,
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  holgroup    INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Holidays of a holiday group, read in rec_num order: the client takes
-- positions 2,3,4,5,7,8,9,10 and 15 (0-based) of a group as the moving feasts,
-- the others as fixed dates (month and day of holiday).
CREATE TABLE IF NOT EXISTS holiday (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  code        INT          NOT NULL DEFAULT 0,     -- departm.holgroup
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  enable      CHAR(1)      NOT NULL DEFAULT 'T',
  holiday     CHAR(8)      NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  KEY holiday_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Cost centres. produktiv 'T' = offered for time allocation.
CREATE TABLE IF NOT EXISTS cost (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  code        VARCHAR(7)   NOT NULL DEFAULT '',
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  produktiv   CHAR(1)      NOT NULL DEFAULT 'T',
  active      CHAR(1)      NOT NULL DEFAULT '1',
  PRIMARY KEY (rec_num),
  UNIQUE KEY cost_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Projects.
CREATE TABLE IF NOT EXISTS projects (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  code        VARCHAR(10)  NOT NULL DEFAULT '',
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  active      CHAR(1)      NOT NULL DEFAULT '1',
  cost        VARCHAR(7)   NOT NULL DEFAULT '',    -- cost centre (addProject)
  customer    VARCHAR(60)  NOT NULL DEFAULT '',    -- customer (addProject)
  PRIMARY KEY (rec_num),
  UNIQUE KEY projects_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Work steps.
CREATE TABLE IF NOT EXISTS works (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  code        VARCHAR(7)   NOT NULL DEFAULT '',
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  active      CHAR(1)      NOT NULL DEFAULT '1',
  PRIMARY KEY (rec_num),
  UNIQUE KEY works_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Function codes and approval groups
-- ---------------------------------------------------------------------------

-- Function codes (booking codes 1..10, absence codes, -100 = booking
-- applications). color is a BGR decimal. apgroup_id = approval group
-- (apgroup_employee), 0 = none. Codes with `function` 2 or 3 are not offered.
-- Joined with ct tables (mc=code OR hard18=code) and bk tables: it must hold no
-- column named datum, cardnr, date, time, orgtime, project, cost or gttn.
CREATE TABLE IF NOT EXISTS mcdef (
  code        INT          NOT NULL DEFAULT 0,
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  short       VARCHAR(10)  NOT NULL DEFAULT '',
  color       INT          NOT NULL DEFAULT 0,
  apgroup_id  INT          NOT NULL DEFAULT 0,
  `function`  INT          NOT NULL DEFAULT 0,
  ctrl4       INT          NOT NULL DEFAULT 0,
  abscalc     VARCHAR(10)  NOT NULL DEFAULT '0',   -- absence calculation; '5..' or '6..' = entered with a time
  PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Administration groups.
CREATE TABLE IF NOT EXISTS administrationgroup (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Mask rights: per user and mask (MASK000001..MASK000010, in the order month,
-- year, monthly planner, vacation, status, balance, project evaluation, time
-- allocation, lists, correction assistant) the administration group whose
-- members the mask offers; 0 = standard (the user's own employee list).
-- anz_filter: the employees chosen in the mask's filter, comma list of persids.
CREATE TABLE IF NOT EXISTS masksettings (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  maskid      CHAR(10)     NOT NULL DEFAULT '',
  groupid     INT          NOT NULL DEFAULT 0,
  anz_filter  TEXT         NULL     DEFAULT NULL,
  PRIMARY KEY (rec_num),
  UNIQUE KEY masksettings_persid_maskid (persid, maskid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Members of administration groups, read by position (select *):
-- 0 rec_num, 1 adgroup_id, 2 persid, 3 instance (0 = member, >0 = approver at
-- that level). Every user needs a row, else login fails.
CREATE TABLE IF NOT EXISTS adgroup_employee (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  adgroup_id  INT          NOT NULL DEFAULT 0,     -- administrationgroup.rec_num
  persid      CHAR(9)      NOT NULL DEFAULT '',
  instance    INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  KEY adgroup_employee_persid (persid),
  KEY adgroup_employee_group (adgroup_id, instance)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Approvers of an approval group (mcdef.apgroup_id) per level.
-- persid '0' = the approver of the applicant's own administration group at this level.
CREATE TABLE IF NOT EXISTS apgroup_employee (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  apgroup_id  INT          NOT NULL DEFAULT 0,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  instance    INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  KEY apgroup_employee_group (apgroup_id, instance)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Substitutes, read by position (select *): 0 rec_num, 1 persid (the person
-- substituted), 2 substitution (the substitute), 3 todate.
CREATE TABLE IF NOT EXISTS substitution (
  rec_num      INT         NOT NULL AUTO_INCREMENT,
  persid       CHAR(9)     NOT NULL DEFAULT '',
  substitution CHAR(9)     NOT NULL DEFAULT '',
  todate       CHAR(8)     NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  KEY substitution_persid (persid),
  KEY substitution_substitution (substitution)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Applications, absences, vacation
-- ---------------------------------------------------------------------------

-- Applications, read by position (select *); keep the column order.
--  0 rec_num, 1 timestamp, 2 datefrom, 3 dateto, 4 persid, 5 timefrom,
--  6 timeto (not read), 7 fct (mcdef.code), 8 clevel ('*id*id*' = current
--  approvers), 9-13 level1..level5 (who approved at each level), 14 info,
--  15 type (0 booking, 3 absence, 7 booking cancellation, 9 absence
--  cancellation), 16 standin, 17 finished (0 open, 1 approved, 2 rejected),
--  18 spare1 (not read), 19 antragsid (rec_num of the booking or absence to
--  cancel), 20 spare2, 21 spare3 (not read), 22 flevel (1 = deleted).
CREATE TABLE IF NOT EXISTS bookcorr (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  `timestamp` TIMESTAMP    NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  datefrom    CHAR(8)      NOT NULL DEFAULT '',
  dateto      CHAR(8)      NOT NULL DEFAULT '',
  persid      CHAR(9)      NOT NULL DEFAULT '',
  timefrom    INT          NOT NULL DEFAULT 0,
  timeto      INT          NOT NULL DEFAULT 0,
  fct         INT          NOT NULL DEFAULT 0,
  clevel      VARCHAR(255) NOT NULL DEFAULT '',
  level1      CHAR(9)      NOT NULL DEFAULT '',
  level2      CHAR(9)      NOT NULL DEFAULT '',
  level3      CHAR(9)      NOT NULL DEFAULT '',
  level4      CHAR(9)      NOT NULL DEFAULT '',
  level5      CHAR(9)      NOT NULL DEFAULT '',
  info        TEXT         NULL     DEFAULT NULL,
  type        TINYINT      NOT NULL DEFAULT 0,
  standin     VARCHAR(60)  NOT NULL DEFAULT '',
  finished    TINYINT      NULL     DEFAULT 0,
  spare1      VARCHAR(30)  NOT NULL DEFAULT '',
  antragsid   INT          NOT NULL DEFAULT 0,
  spare2      VARCHAR(30)  NOT NULL DEFAULT '',
  spare3      VARCHAR(30)  NOT NULL DEFAULT '',
  flevel      TINYINT      NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  KEY bookcorr_persid (persid),
  KEY bookcorr_datefrom (datefrom)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Planned and approved absences. abscode = mcdef.code, time = minutes.
CREATE TABLE IF NOT EXISTS absent (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  abscode     INT          NOT NULL DEFAULT 0,
  fromdate    CHAR(8)      NOT NULL DEFAULT '',
  todate      CHAR(8)      NOT NULL DEFAULT '',
  time        INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  KEY absent_persid (persid, fromdate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Vacation accounts per person and vacation year, in days.
-- Joined with persstam (persid=filenr): it must hold no column named name or filenr.
CREATE TABLE IF NOT EXISTS vacation (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  year        INT          NOT NULL DEFAULT 0,
  r_takeover  DOUBLE       NOT NULL DEFAULT 0,     -- carried over
  r_holidays  DOUBLE       NOT NULL DEFAULT 0,     -- entitlement
  r_addextra  DOUBLE       NOT NULL DEFAULT 0,
  r_add       DOUBLE       NOT NULL DEFAULT 0,
  r_corr      DOUBLE       NOT NULL DEFAULT 0,
  r_all       DOUBLE       NOT NULL DEFAULT 0,
  r_taken     DOUBLE       NOT NULL DEFAULT 0,
  r_fromleft  DOUBLE       NOT NULL DEFAULT 0,
  r_planned   DOUBLE       NOT NULL DEFAULT 0,
  r_left      DOUBLE       NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  KEY vacation_persid (persid, year)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Recalculation requests for the calculation back-end (one person, a day or a range).
CREATE TABLE IF NOT EXISTS calcta (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  date        CHAR(8)      NOT NULL DEFAULT '',
  todate      CHAR(8)      NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Accounts
-- ---------------------------------------------------------------------------

-- Names of the day accounts: code N = column countN, or timeN when type = 'T'.
-- Accounts with cnttype '0', '' or NULL are shown.
CREATE TABLE IF NOT EXISTS cntnames (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  code        INT          NOT NULL DEFAULT 0,     -- 1..40
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  type        CHAR(1)      NOT NULL DEFAULT 'F',   -- 'T' = time account
  cnttype     VARCHAR(5)   NULL     DEFAULT '0',
  PRIMARY KEY (rec_num)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Corrections of the day accounts, one row per person and day, read beside
-- ctYYYYMM (same column names and types): saldo, countN, timeN.
CREATE TABLE IF NOT EXISTS countcorr (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  cardnr      CHAR(9)      NOT NULL DEFAULT '',
  datum       CHAR(8)      NOT NULL DEFAULT '',
  saldo       INT          NULL DEFAULT NULL,
  count1 CHAR(6) NULL DEFAULT NULL, count2 CHAR(6) NULL DEFAULT NULL,
  count3 CHAR(6) NULL DEFAULT NULL, count4 CHAR(6) NULL DEFAULT NULL,
  count5 CHAR(6) NULL DEFAULT NULL, count6 CHAR(6) NULL DEFAULT NULL,
  count7 CHAR(6) NULL DEFAULT NULL, count8 CHAR(6) NULL DEFAULT NULL,
  count9 CHAR(6) NULL DEFAULT NULL, count10 CHAR(6) NULL DEFAULT NULL,
  count11 CHAR(6) NULL DEFAULT NULL, count12 CHAR(6) NULL DEFAULT NULL,
  count13 CHAR(6) NULL DEFAULT NULL, count14 CHAR(6) NULL DEFAULT NULL,
  count15 CHAR(6) NULL DEFAULT NULL, count16 CHAR(6) NULL DEFAULT NULL,
  count17 CHAR(6) NULL DEFAULT NULL, count18 CHAR(6) NULL DEFAULT NULL,
  count19 CHAR(6) NULL DEFAULT NULL, count20 CHAR(6) NULL DEFAULT NULL,
  count21 CHAR(6) NULL DEFAULT NULL, count22 CHAR(6) NULL DEFAULT NULL,
  count23 CHAR(6) NULL DEFAULT NULL, count24 CHAR(6) NULL DEFAULT NULL,
  count25 CHAR(6) NULL DEFAULT NULL, count26 CHAR(6) NULL DEFAULT NULL,
  count27 CHAR(6) NULL DEFAULT NULL, count28 CHAR(6) NULL DEFAULT NULL,
  count29 CHAR(6) NULL DEFAULT NULL, count30 CHAR(6) NULL DEFAULT NULL,
  count31 CHAR(6) NULL DEFAULT NULL, count32 CHAR(6) NULL DEFAULT NULL,
  count33 CHAR(6) NULL DEFAULT NULL, count34 CHAR(6) NULL DEFAULT NULL,
  count35 CHAR(6) NULL DEFAULT NULL, count36 CHAR(6) NULL DEFAULT NULL,
  count37 CHAR(6) NULL DEFAULT NULL, count38 CHAR(6) NULL DEFAULT NULL,
  count39 CHAR(6) NULL DEFAULT NULL, count40 CHAR(6) NULL DEFAULT NULL,
  time1 CHAR(6) NULL DEFAULT NULL, time2 CHAR(6) NULL DEFAULT NULL,
  time3 CHAR(6) NULL DEFAULT NULL, time4 CHAR(6) NULL DEFAULT NULL,
  time5 CHAR(6) NULL DEFAULT NULL, time6 CHAR(6) NULL DEFAULT NULL,
  time7 CHAR(6) NULL DEFAULT NULL, time8 CHAR(6) NULL DEFAULT NULL,
  time9 CHAR(6) NULL DEFAULT NULL, time10 CHAR(6) NULL DEFAULT NULL,
  time11 CHAR(6) NULL DEFAULT NULL, time12 CHAR(6) NULL DEFAULT NULL,
  time13 CHAR(6) NULL DEFAULT NULL, time14 CHAR(6) NULL DEFAULT NULL,
  time15 CHAR(6) NULL DEFAULT NULL, time16 CHAR(6) NULL DEFAULT NULL,
  time17 CHAR(6) NULL DEFAULT NULL, time18 CHAR(6) NULL DEFAULT NULL,
  time19 CHAR(6) NULL DEFAULT NULL, time20 CHAR(6) NULL DEFAULT NULL,
  time21 CHAR(6) NULL DEFAULT NULL, time22 CHAR(6) NULL DEFAULT NULL,
  time23 CHAR(6) NULL DEFAULT NULL, time24 CHAR(6) NULL DEFAULT NULL,
  time25 CHAR(6) NULL DEFAULT NULL, time26 CHAR(6) NULL DEFAULT NULL,
  time27 CHAR(6) NULL DEFAULT NULL, time28 CHAR(6) NULL DEFAULT NULL,
  time29 CHAR(6) NULL DEFAULT NULL, time30 CHAR(6) NULL DEFAULT NULL,
  time31 CHAR(6) NULL DEFAULT NULL, time32 CHAR(6) NULL DEFAULT NULL,
  time33 CHAR(6) NULL DEFAULT NULL, time34 CHAR(6) NULL DEFAULT NULL,
  time35 CHAR(6) NULL DEFAULT NULL, time36 CHAR(6) NULL DEFAULT NULL,
  time37 CHAR(6) NULL DEFAULT NULL, time38 CHAR(6) NULL DEFAULT NULL,
  time39 CHAR(6) NULL DEFAULT NULL, time40 CHAR(6) NULL DEFAULT NULL,
  PRIMARY KEY (rec_num),
  KEY countcorr_day (cardnr, datum)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Messages and stored lists
-- ---------------------------------------------------------------------------

-- Personal message of an employee (dashboard), split into four parts of 250 characters.
CREATE TABLE IF NOT EXISTS ptmsg (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  msgin       CHAR(1)      NOT NULL DEFAULT 'F',
  msg1        VARCHAR(250) NOT NULL DEFAULT '',
  msg2        VARCHAR(250) NOT NULL DEFAULT '',
  msg3        VARCHAR(250) NOT NULL DEFAULT '',
  msg4        VARCHAR(250) NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  UNIQUE KEY ptmsg_persid (persid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Stored project evaluation lists; filter = "project*cost*work*group".
-- Column types as in the program's own CREATE (MySQLConnection.writeEvalList);
-- the name keeps the case of its SELECT and INSERT statements.
CREATE TABLE IF NOT EXISTS evalListStorage (
  id          INT(10) UNSIGNED NOT NULL AUTO_INCREMENT,
  name        TEXT         NOT NULL DEFAULT '',
  filter      VARCHAR(50)  NOT NULL DEFAULT '',
  maid        INT(11)      NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Configuration
-- ---------------------------------------------------------------------------

-- Global options, one value per id (see data.sql for the ids the program reads).
CREATE TABLE IF NOT EXISTS generaloptions (
  id          VARCHAR(40)  NOT NULL DEFAULT '',
  buffer      TEXT         NULL     DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- User interface texts: column text (German) and one column per further language.
CREATE TABLE IF NOT EXISTS staticid (
  id          VARCHAR(20)  NOT NULL DEFAULT '',
  text        TEXT         NULL     DEFAULT NULL,
  lang1       TEXT         NULL     DEFAULT NULL,
  lang2       TEXT         NULL     DEFAULT NULL,
  lang3       TEXT         NULL     DEFAULT NULL,
  lang4       TEXT         NULL     DEFAULT NULL,
  lang5       TEXT         NULL     DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Licence string of the installation. No row is shipped: it comes with the licence.
CREATE TABLE IF NOT EXISTS lctmp (
  ll          TEXT         NULL     DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Table loggederrors is not made here. MySQLConnection.errorHandler writes
-- "insert into loggederrors (sql, sqlerror) ...", which no server accepts
-- (SQL is a reserved word and is not quoted). While the table is missing, the
-- program prints the failing statement and its error to the server log instead.

-- Dashboard: terminal messages
-- (MySQLConnection.getTermMsg, TermMessageWidget): a message for one employee, or for
-- everyone with persid '0', shown from fromdate to todate, split into four parts of
-- 250 characters like ptmsg.
CREATE TABLE IF NOT EXISTS termmsg (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  fromdate    CHAR(8)      NOT NULL DEFAULT '',
  todate      CHAR(8)      NOT NULL DEFAULT '',
  msg1        VARCHAR(250) NOT NULL DEFAULT '',
  msg2        VARCHAR(250) NOT NULL DEFAULT '',
  msg3        VARCHAR(250) NOT NULL DEFAULT '',
  msg4        VARCHAR(250) NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  KEY termmsg_persid (persid, fromdate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Month overview: day programmes, day plan, monthly quota
-- ---------------------------------------------------------------------------

-- Day programmes. short is the key the month overview shows (column TP);
-- type 'F' = free day, 'H' = holiday programme, anything else a working day.
-- color is a BGR decimal like mcdef.color.
CREATE TABLE IF NOT EXISTS dayprogram (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  short       VARCHAR(10)  NOT NULL DEFAULT '',
  name        VARCHAR(60)  NOT NULL DEFAULT '',
  color       INT          NOT NULL DEFAULT 0,
  type        CHAR(1)      NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  UNIQUE KEY dayprogram_short (short)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- The day programme (dayprogram.short) of a person on a day.
CREATE TABLE IF NOT EXISTS dayplan (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  datum       CHAR(8)      NOT NULL DEFAULT '',
  short       VARCHAR(10)  NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  UNIQUE KEY dayplan_persid_datum (persid, datum)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Monthly target of a person in minutes; the month overview shows it in place
-- of the sum of the days' targets. No row: the days' targets count.
CREATE TABLE IF NOT EXISTS monthlyquota (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  quota       INT          NOT NULL DEFAULT 0,
  PRIMARY KEY (rec_num),
  UNIQUE KEY monthlyquota_persid (persid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Month lock: the months (yyyyMM) a person has closed
-- ---------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS personallock (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  persid      CHAR(9)      NOT NULL DEFAULT '',
  month       CHAR(6)      NOT NULL DEFAULT '',
  PRIMARY KEY (rec_num),
  UNIQUE KEY personallock_persid_month (persid, month)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------------------
-- Lists and list generator: reports, report definitions, list field names
-- ---------------------------------------------------------------------------

-- Reports made by the list generator. type as the generator sends it
-- ('Summen', 'Auflistung' or 'T').
CREATE TABLE IF NOT EXISTS reports (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  name        VARCHAR(100) NULL     DEFAULT NULL,
  type        VARCHAR(20)  NULL     DEFAULT NULL,
  PRIMARY KEY (rec_num)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- The columns of a report in order (pos from 0): field id (listfieldnames),
-- format and column title.
CREATE TABLE IF NOT EXISTS reportdefinition (
  rec_num     INT          NOT NULL AUTO_INCREMENT,
  reportid    INT          NOT NULL DEFAULT 0,
  pos         INT          NOT NULL DEFAULT 0,
  fieldid     VARCHAR(10)  NULL     DEFAULT NULL,
  format      VARCHAR(40)  NULL     DEFAULT NULL,
  title       VARCHAR(100) NULL     DEFAULT NULL,
  PRIMARY KEY (rec_num),
  KEY reportdefinition_reportid (reportid, pos)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Names of the fields a report can show, by the field ids the list views know;
-- fieldname is German, lang1..lang5 the further languages.
CREATE TABLE IF NOT EXISTS listfieldnames (
  fieldid     INT          NOT NULL DEFAULT 0,
  fieldname   VARCHAR(60)  NULL     DEFAULT NULL,
  lang1       VARCHAR(60)  NULL     DEFAULT NULL,
  lang2       VARCHAR(60)  NULL     DEFAULT NULL,
  lang3       VARCHAR(60)  NULL     DEFAULT NULL,
  lang4       VARCHAR(60)  NULL     DEFAULT NULL,
  lang5       VARCHAR(60)  NULL     DEFAULT NULL,
  PRIMARY KEY (fieldid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;
