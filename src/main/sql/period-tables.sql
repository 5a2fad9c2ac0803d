-- Tables made per month (YYYYMM) or per year (YYYY).
--
-- The program makes bk, ct, cdd and chmsg tables itself when it first writes
-- to a period that has none; ct and cttmp tables are also written by the
-- calculation back-end. The templates below have the same columns as the
-- program's own CREATE statements (MySQLConnection), so that a period can be
-- prepared in advance:
--
--   sed -e 's/YYYYMM/202501/g' -e 's/YYYY/2025/g' period-tables.sql | mariadb dalvilor
--
-- Replace YYYYMM before YYYY (as above). Every column has a default, so inserts
-- that name only some columns work.

-- Bookings of a month (MySQLConnection.putBookingMa, saveProjectBooking).
-- id: 31 = web booking, 71 = project booking. time and orgtime in minutes.
-- work is the column that saveProjectBooking adds with ALTER TABLE.
CREATE TABLE IF NOT EXISTS bkYYYYMM (
  rec_num int(11) NOT NULL AUTO_INCREMENT,
  id int(11) DEFAULT NULL,
  persid char(9) DEFAULT NULL,
  mc int(11) DEFAULT NULL,
  sft int(11) DEFAULT NULL,
  `date` char(8) DEFAULT NULL,
  clockst int(11) DEFAULT NULL,
  `time` int(11) DEFAULT NULL,
  sec int(11) DEFAULT NULL,
  tripend int(11) DEFAULT NULL,
  rndtime int(11) DEFAULT NULL,
  orgtime int(11) DEFAULT NULL,
  gttn int(11) DEFAULT NULL,
  gstn int(11) DEFAULT NULL,
  useorg int(11) DEFAULT NULL,
  geolong char(20) DEFAULT NULL,
  geolat char(20) DEFAULT NULL,
  cost char(7) DEFAULT NULL,
  project char(10) DEFAULT NULL,
  work char(7) DEFAULT NULL,
  PRIMARY KEY (rec_num),
  KEY bk_persid_date (persid, `date`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Daily accounts of a month, one row per person and day (MySQLConnection.addPlannedEntries).
-- ist, soll, dsaldo (day balance), saldo (running balance) in minutes; mc = function
-- code of the day; hard12 = start of the day in minutes; hard13, hard14 = break
-- deducted and taken; hard18 = planned absence code; countN / timeN = accounts (cntnames).
CREATE TABLE IF NOT EXISTS ctYYYYMM (
  `rec_num` int(11) NOT NULL AUTO_INCREMENT,
  `cardnr` char(9) DEFAULT NULL,
  `datum` char(8) DEFAULT NULL,
  `cost` char(7) DEFAULT NULL,
  `project` char(10) DEFAULT NULL,
  `ist` int(11) DEFAULT NULL,
  `soll` int(11) DEFAULT NULL,
  `dsaldo` int(11) DEFAULT NULL,
  `saldo` int(11) DEFAULT NULL,
  `mc` int(11) DEFAULT NULL,
  `mcex` char(15) DEFAULT NULL,
  `absent` int(11) DEFAULT NULL,
  `cholidays` char(3) DEFAULT NULL,
  `cillness` char(3) DEFAULT NULL,
  `count1` char(6) DEFAULT NULL, `count2` char(6) DEFAULT NULL,
  `count3` char(6) DEFAULT NULL, `count4` char(6) DEFAULT NULL,
  `count5` char(6) DEFAULT NULL, `count6` char(6) DEFAULT NULL,
  `count7` char(6) DEFAULT NULL, `count8` char(6) DEFAULT NULL,
  `count9` char(6) DEFAULT NULL, `count10` char(6) DEFAULT NULL,
  `count11` char(6) DEFAULT NULL, `count12` char(6) DEFAULT NULL,
  `count13` char(6) DEFAULT NULL, `count14` char(6) DEFAULT NULL,
  `count15` char(6) DEFAULT NULL, `count16` char(6) DEFAULT NULL,
  `count17` char(6) DEFAULT NULL, `count18` char(6) DEFAULT NULL,
  `count19` char(6) DEFAULT NULL, `count20` char(6) DEFAULT NULL,
  `count21` char(6) DEFAULT NULL, `count22` char(6) DEFAULT NULL,
  `count23` char(6) DEFAULT NULL, `count24` char(6) DEFAULT NULL,
  `count25` char(6) DEFAULT NULL, `count26` char(6) DEFAULT NULL,
  `count27` char(6) DEFAULT NULL, `count28` char(6) DEFAULT NULL,
  `count29` char(6) DEFAULT NULL, `count30` char(6) DEFAULT NULL,
  `count31` char(6) DEFAULT NULL, `count32` char(6) DEFAULT NULL,
  `count33` char(6) DEFAULT NULL, `count34` char(6) DEFAULT NULL,
  `count35` char(6) DEFAULT NULL, `count36` char(6) DEFAULT NULL,
  `count37` char(6) DEFAULT NULL, `count38` char(6) DEFAULT NULL,
  `count39` char(6) DEFAULT NULL, `count40` char(6) DEFAULT NULL,
  `time1` char(6) DEFAULT NULL, `time2` char(6) DEFAULT NULL,
  `time3` char(6) DEFAULT NULL, `time4` char(6) DEFAULT NULL,
  `time5` char(6) DEFAULT NULL, `time6` char(6) DEFAULT NULL,
  `time7` char(6) DEFAULT NULL, `time8` char(6) DEFAULT NULL,
  `time9` char(6) DEFAULT NULL, `time10` char(6) DEFAULT NULL,
  `time11` char(6) DEFAULT NULL, `time12` char(6) DEFAULT NULL,
  `time13` char(6) DEFAULT NULL, `time14` char(6) DEFAULT NULL,
  `time15` char(6) DEFAULT NULL, `time16` char(6) DEFAULT NULL,
  `time17` char(6) DEFAULT NULL, `time18` char(6) DEFAULT NULL,
  `time19` char(6) DEFAULT NULL, `time20` char(6) DEFAULT NULL,
  `time21` char(6) DEFAULT NULL, `time22` char(6) DEFAULT NULL,
  `time23` char(6) DEFAULT NULL, `time24` char(6) DEFAULT NULL,
  `time25` char(6) DEFAULT NULL, `time26` char(6) DEFAULT NULL,
  `time27` char(6) DEFAULT NULL, `time28` char(6) DEFAULT NULL,
  `time29` char(6) DEFAULT NULL, `time30` char(6) DEFAULT NULL,
  `time31` char(6) DEFAULT NULL, `time32` char(6) DEFAULT NULL,
  `time33` char(6) DEFAULT NULL, `time34` char(6) DEFAULT NULL,
  `time35` char(6) DEFAULT NULL, `time36` char(6) DEFAULT NULL,
  `time37` char(6) DEFAULT NULL, `time38` char(6) DEFAULT NULL,
  `time39` char(6) DEFAULT NULL, `time40` char(6) DEFAULT NULL,
  `hard1` char(6) DEFAULT NULL, `hard2` char(6) DEFAULT NULL,
  `hard3` char(6) DEFAULT NULL, `hard4` char(6) DEFAULT NULL,
  `hard5` char(6) DEFAULT NULL, `hard6` char(6) DEFAULT NULL,
  `hard7` char(6) DEFAULT NULL, `hard8` char(6) DEFAULT NULL,
  `hard9` char(6) DEFAULT NULL, `hard10` char(6) DEFAULT NULL,
  `hard11` char(6) DEFAULT NULL, `hard12` char(6) DEFAULT NULL,
  `hard13` char(6) DEFAULT NULL, `hard14` char(6) DEFAULT NULL,
  `hard15` char(6) DEFAULT NULL, `hard16` char(6) DEFAULT NULL,
  `hard17` char(6) DEFAULT NULL, `hard18` char(6) DEFAULT NULL,
  `hard19` char(6) DEFAULT NULL, `hard20` char(6) DEFAULT NULL,
  `sall` char(1) DEFAULT NULL,
  `correction` char(1) DEFAULT NULL,
  PRIMARY KEY (`rec_num`),
  KEY `searchstring` (`cardnr`,`datum`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Working time distributed to cost centres, projects and work steps
-- (MySQLConnection.getCostData, writeCostData). The program's two CREATE
-- statements differ only in fid_cost: char(10) and char(7); the wider one is used.
CREATE TABLE IF NOT EXISTS cddYYYYMM (
  `rec_num` int(10) unsigned NOT NULL AUTO_INCREMENT,
  `maid` char(9) NOT NULL DEFAULT '',
  `date` char(8) NOT NULL DEFAULT '',
  `fid_cost` char(10) DEFAULT NULL,
  `project` char(10) DEFAULT NULL,
  `work` char(7) DEFAULT NULL,
  `time` int(10) unsigned NOT NULL DEFAULT '0',
  PRIMARY KEY (`rec_num`),
  KEY cdd_maid_date (`maid`, `date`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Project and cost centre times of a month from the calculation back-end; the
-- program only reads it (MySQLConnection.getProjReportData, beside cddYYYYMM).
CREATE TABLE IF NOT EXISTS cttmpYYYYMM (
  `rec_num` int(11) NOT NULL AUTO_INCREMENT,
  `cardnr` char(9) DEFAULT NULL,
  `datum` char(8) DEFAULT NULL,
  `cost` char(7) DEFAULT NULL,
  `project` char(10) DEFAULT NULL,
  `work` char(7) DEFAULT NULL,
  `ist` int(11) DEFAULT NULL,
  PRIMARY KEY (`rec_num`),
  KEY cttmp_cardnr_datum (`cardnr`, `datum`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Day remarks of a year (MySQLConnection.addComment, putBookingMa, decideApplication).
CREATE TABLE IF NOT EXISTS chmsgYYYY (
  `rec_num` int(11) NOT NULL AUTO_INCREMENT,
  `persid` varchar(9) DEFAULT NULL,
  `cmtdate` varchar(8) DEFAULT NULL,
  `cmtfrom` varchar(30) DEFAULT NULL,
  `remark` varchar(240) DEFAULT NULL,
  `stat` varchar(5) DEFAULT NULL,
  PRIMARY KEY (`rec_num`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;
