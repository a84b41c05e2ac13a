-- 产品模式黑名单：设计器按产品模式（FMODELTYPE）保存的云、应用、表单黑名单
create table if not exists T_BAS_CloudBlackList (
    FID bigint primary key,
    FCLOUDID varchar(36) not null,
    FCLOUDNUM varchar(50),
    FCLOUDNAME varchar(200),
    FDISABLE boolean not null default false,
    FMODELTYPE int not null
);

create table if not exists T_BAS_AppBlackList (
    FID bigint primary key,
    FCLOUDID varchar(36),
    FAPPID varchar(36) not null,
    FAPPNAME varchar(200),
    FAPPNUM varchar(50),
    FDISABLE boolean not null default false,
    FFUNCTIONDISPLAY text,
    FFUNCTIONINNER text,
    FFEATUREDISPLAY text,
    FFEATUREINNER text,
    FMODELTYPE int not null
);

create table if not exists T_BAS_FormBlackList (
    FID bigint primary key,
    FAPPID varchar(36),
    FFORMID varchar(36) not null,
    FFORMNAME varchar(200),
    FFORMNUMBER varchar(100),
    FDISABLE boolean not null default false,
    FCONTROLDISPLAY text,
    FCONTROLINNER text,
    FFIELDDISPLAY text,
    FFIELDINNER text,
    FLISTFIELDDISPLAY text,
    FLISTFIELDINNER text,
    FLISTCTLDISPLAY text,
    FLISTCTLINNER text,
    FMODELTYPE int not null
);
