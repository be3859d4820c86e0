-- The identity database in its plainest form: the tables and columns that the authentication
-- code reads and writes, and the rows it looks up.

-- users
create table usr (
  usr_key int primary key,
  usr_login varchar(256) not null,
  usr_password varchar(512),
  usr_type varchar(32) default 'End-User',
  usr_status varchar(32) default 'Active',
  usr_first_name varchar(128),
  usr_last_name varchar(128),
  usr_locale varchar(32),
  usr_timezone varchar(64),
  act_key varchar(32),
  usr_disabled varchar(1) default '0',
  usr_locked varchar(1) default '0',
  usr_manually_locked varchar(1) default '0',
  usr_locked_on date,
  usr_login_attempts_ctr int default 0,
  usr_pwd_reset_attempts_ctr int default 0,
  usr_change_pwd_at_next_logon varchar(1) default '0',
  usr_pwd_expire_date date,
  usr_pwd_warn_date date
);

-- system properties
create table pty (
  pty_key int primary key,
  pty_keyword varchar(256) not null,
  pty_value varchar(256)
);

-- challenge questions answered by users
create table pcq (
  pcq_key int primary key,
  usr_key int not null,
  pcq_question varchar(256),
  pcq_answer varchar(256)
);

-- groups, and their members
create table ugp (
  ugp_key int primary key,
  ugp_name varchar(256) not null
);

create table usg (
  ugp_key int not null,
  usr_key int not null
);

-- password policies
create table pwr (
  pwr_key varchar(32) primary key,
  pwr_name varchar(256) not null,
  pwr_min_length int,
  pwr_max_length int,
  pwr_max_login_attempts int,
  pwr_lockout_duration int
);

-- organisations, each with its parent and its password policy
create table act (
  act_key varchar(32) primary key,
  act_name varchar(256) not null,
  parent_key varchar(32),
  pwr_key varchar(32)
);

insert into pty (pty_key, pty_keyword, pty_value) values (1, 'XL.MaxLoginAttempts', '10');
insert into pty (pty_key, pty_keyword, pty_value) values (2, 'XL.MaxPasswordResetAttempts', '5');
insert into pty (pty_key, pty_keyword, pty_value) values (3, 'OIM.DisableChallengeQuestions', 'false');

insert into pwr (pwr_key, pwr_name, pwr_min_length, pwr_max_length, pwr_max_login_attempts, pwr_lockout_duration)
  values ('1', 'Default Policy', 6, 64, 10, 30);
insert into act (act_key, act_name, parent_key, pwr_key) values ('1', 'Top', null, '1');

-- the administrator (USR_KEY 1); its password is set with AdminPasswordResetUtil
insert into usr (usr_key, usr_login, usr_type, act_key) values (1, 'XELSYSADM', 'End-User Administrator', '1');
insert into pcq (pcq_key, usr_key, pcq_question, pcq_answer) values (1, 1, 'Question 1', 'Answer 1');
insert into ugp (ugp_key, ugp_name) values (1, 'SYSTEM ADMINISTRATORS');
insert into usg (ugp_key, usr_key) values (1, 1);
