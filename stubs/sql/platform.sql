-- 金蝶平台替身（stubs/）：平台表结构与种子数据（云、应用、菜单、表单、云白名单、公共参数），可重复执行
create table if not exists t_meta_bizcloud (
    fid varchar(64) primary key, fnumber varchar(100), fname varchar(200), fisv varchar(100));
create table if not exists t_meta_bizapp (
    fid varchar(64) primary key, fnumber varchar(100), fname varchar(200), fbizcloudid varchar(64),
    fdescription varchar(500), fsequence int, fimage varchar(200), fmasterid varchar(64), ftype varchar(20),
    fparentid varchar(64), finheritpath varchar(500), fdeploystatus varchar(20), fvisible varchar(20));
create table if not exists t_meta_appmenu (
    fid varchar(64) primary key, fappid varchar(64), fname varchar(200), fseq int);
create table if not exists t_meta_formdesign (
    fid varchar(64) primary key, fnumber varchar(100), fname varchar(200), fbizappid varchar(64),
    ftype varchar(20), fmodeltype varchar(50), fentityid varchar(64));
create table if not exists t_meta_cloudwhitelist (fcloudid varchar(64) primary key);
create table if not exists t_bas_publicparameter (fkey varchar(100) primary key, fvalue varchar(500));
create sequence if not exists t_global_id_seq start 100000;

insert into t_meta_bizcloud (fid, fnumber, fname, fisv) values
    ('FI_CLOUD', 'fi', '财务云', 'kingdee'),
    ('HR_CLOUD', 'hr', '人力云', 'kingdee'),
    ('SIT_CLOUD', 'sit', '伙伴云', 'isv_partner')
on conflict do nothing;

insert into t_meta_bizapp (fid, fnumber, fname, fbizcloudid, fdescription, fsequence, fimage, fmasterid, ftype,
    fparentid, finheritpath, fdeploystatus, fvisible) values
    ('GL_APP', 'gl', '总账', 'FI_CLOUD', '总账', 1, '', '', '0', '', '', '2', '1'),
    ('AR_APP', 'ar', '应收', 'FI_CLOUD', '应收', 2, '', '', '0', '', '', '2', '1'),
    ('HRB_APP', 'hrbase', '人力基础', 'HR_CLOUD', '人力基础', 3, '', '', '0', '', '', '2', '1'),
    ('SIT_APP', 'sitapp', '伙伴应用', 'SIT_CLOUD', '伙伴应用', 4, '', '', '0', '', '', '2', '1')
on conflict do nothing;

insert into t_meta_appmenu (fid, fappid, fname, fseq) values
    ('GL_M1', 'GL_APP', '凭证', 1),
    ('GL_M2', 'GL_APP', '账簿', 2),
    ('AR_M1', 'AR_APP', '应收单', 1),
    ('SIT_M1', 'SIT_APP', '伙伴菜单', 1)
on conflict do nothing;

insert into t_meta_formdesign (fid, fnumber, fname, fbizappid, ftype, fmodeltype, fentityid) values
    ('GL_VOUCHER_F', 'gl_voucher', '凭证', 'GL_APP', '0', 'BillFormModel', 'GL_VOUCHER_E'),
    ('GL_REPORT_F', 'gl_report', '账簿查询', 'GL_APP', '0', 'DynamicFormModel', null),
    ('GL_PRINT_F', 'gl_voucher_print', '凭证打印', 'GL_APP', '0', 'PrintModel', null),
    ('AR_BILL_F', 'ar_bill', '应收单', 'AR_APP', '0', 'BillFormModel', 'AR_BILL_E'),
    ('HR_PERSON_F', 'hr_person', '人员', 'HRB_APP', '0', 'BaseFormModel', 'HR_PERSON_E'),
    ('SIT_FORM_F', 'sit_form', '伙伴单据', 'SIT_APP', '0', 'BillFormModel', 'SIT_FORM_E')
on conflict do nothing;

insert into t_meta_cloudwhitelist (fcloudid) values ('FI_CLOUD') on conflict do nothing;
insert into t_bas_publicparameter (fkey, fvalue) values ('loadblacklist', 'false') on conflict do nothing;
