-- Tables of the de.alvitro platform database, as read and written by LocalDaemon and the DB sources.
create table states (
  id int primary key,
  name varchar(16) not null
);
insert into states (id, name) values (1, 'START'), (2, 'RUNNING'), (3, 'FINISHED'), (4, 'ERROR'), (5, 'STOPPED'), (6, 'STOP');

-- parameters: <className>a TaskParameterSet subclass</className><parameters>its XML</parameters>
create table Jobs (
  id int auto_increment primary key,
  parameters longtext not null,
  state int not null references states(id),
  time timestamp not null default current_timestamp,
  comment text,
  uid int not null
);

-- value: the XML of the object; trained: 'y' or 'n'; shared: 'y' for everyone, 'u' for the owner only
create table Objects (
  id int auto_increment primary key,
  class varchar(255) not null,
  value longtext not null,
  trained char(1) not null,
  shared char(1) not null,
  name varchar(255)
);

-- one row per result of a job; oid is set for results stored in Objects
create table Results (
  id int auto_increment primary key,
  jid int not null references Jobs(id),
  oid int references Objects(id),
  comment text
);
