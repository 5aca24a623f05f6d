-- Entity tables the reports read; one table per entity, references declared for dotted paths.
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), fisbankroll BOOLEAN DEFAULT FALSE);
CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(20), name VARCHAR(50), sign VARCHAR(10), amtprecision INT);
CREATE TABLE bd_exratetable (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bd_exrate_tree (id BIGINT PRIMARY KEY, exctable BIGINT REFERENCES bd_exratetable(id),
  orgcur BIGINT REFERENCES bd_currency(id), cur BIGINT REFERENCES bd_currency(id),
  excval DECIMAL(23, 10), indirectexrate DECIMAL(23, 10), effectdate DATE);
CREATE TABLE bd_periodtype (id BIGINT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE bd_period (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  periodtype BIGINT REFERENCES bd_periodtype(id), begindate DATE, enddate DATE);
CREATE TABLE cas_cashmgtinit (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  periodtype BIGINT REFERENCES bd_periodtype(id), exratetable BIGINT REFERENCES bd_exratetable(id),
  currency BIGINT REFERENCES bd_currency(id), isfinishinit BOOLEAN DEFAULT FALSE);
CREATE TABLE bd_bankcgsetting (id BIGINT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE bd_finorginfo (id BIGINT PRIMARY KEY, name VARCHAR(100), bank_cate BIGINT REFERENCES bd_bankcgsetting(id));
CREATE TABLE bd_accountproperty (id BIGINT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE bd_accountbanks (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), shortname VARCHAR(100),
  org BIGINT REFERENCES bos_org(id), company BIGINT REFERENCES bos_org(id), openorg BIGINT REFERENCES bos_org(id),
  currency BIGINT REFERENCES bd_currency(id), bank BIGINT REFERENCES bd_finorginfo(id),
  acctproperty BIGINT REFERENCES bd_accountproperty(id), acctstatus VARCHAR(20), acctpurpose VARCHAR(100),
  acctstyle VARCHAR(100), accttype VARCHAR(100), isvirtual BOOLEAN DEFAULT FALSE);
CREATE TABLE cas_accountcash (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), shortname VARCHAR(100),
  org BIGINT REFERENCES bos_org(id), openorg BIGINT REFERENCES bos_org(id), currency BIGINT REFERENCES bd_currency(id),
  closestatus BOOLEAN DEFAULT FALSE);
CREATE TABLE cas_cashjournal (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  accountcash BIGINT REFERENCES cas_accountcash(id), currency BIGINT REFERENCES bd_currency(id), bookdate DATE,
  debitamount DECIMAL(23, 10) DEFAULT 0, creditamount DECIMAL(23, 10) DEFAULT 0);
CREATE TABLE cas_bankjournal (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  accountbank BIGINT REFERENCES bd_accountbanks(id), currency BIGINT REFERENCES bd_currency(id), bookdate DATE,
  debitamount DECIMAL(23, 10) DEFAULT 0, creditamount DECIMAL(23, 10) DEFAULT 0);
CREATE TABLE cas_finalcheckout (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  period BIGINT REFERENCES bd_period(id), checkoutstatus VARCHAR(10));
